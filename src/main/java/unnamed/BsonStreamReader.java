/*
 * Declares a pull-style reader over a BSON stream that is also a Closeable. It has one read method
 * per BSON value type, start and end calls for documents and arrays, skipName and skipValue to
 * pass over entries, and current/next type queries. BsonDocumentCodec decodes through its
 * readBsonDocument.
 */
package unnamed;

import java.io.Closeable;

import org.bson.BsonArray;
import org.bson.BsonBinary;
import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonType;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

public interface BsonStreamReader extends Closeable {
    int readInt32();

    long readDateTime();

    BsonType getCurrentBsonType();

    void readStartDocument();

    String readString();

    void readEndDocument();

    void readStartArray();

    String readJavaScript();

    ObjectId readObjectId();

    void readEndArray();

    String readSymbol();

    int readBinarySize();

    void readNull();

    long readInt64();

    byte readBinarySubType();

    void skipName();

    BsonBinary readBinaryData();

    Decimal128 readDecimal128();

    BsonDbPointer readDBPointer();

    String readJavaScriptWithScope();

    BsonDocument readBsonDocument();

    void skipValue();

    boolean readBoolean();

    double readDouble();

    BsonArray readBsonArray();

    void readEndArrayValue();

    String readStringValue();

    BsonType getNextBsonType();
}
