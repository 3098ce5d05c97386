/*
 * Encodes and decodes a BsonDocument field by field. Encoding writes the document start, then
 * "_id" first when the context is encoding a collectible document, then every other field, and
 * finally the document end. Each field value is encoded with the codec that the registry returns
 * for that value's runtime class, through a child context. Decoding reads name/value pairs until
 * getNextBsonType reports END_OF_DOCUMENT, picks each value's decoder from typeCodecs by the
 * current BSON type, and builds the document from the pairs in the order they were read. The
 * registry defaults to one built from a single ValueCodecFactory.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.BsonDocument;
import org.bson.BsonElement;
import org.bson.BsonType;

public class BsonDocumentCodec2
  implements BsonCodec
{
  public static final AdapterRegistry defaultRegistry = CodecRegistries.createFromCodecs(new ValueCodecFactory());
  public final AdapterRegistry registry;
  public final TypeCodecMap typeCodecs;
  
  public BsonDocumentCodec2() {
    this(defaultRegistry);
  }
  
  @Override
  public Class<BsonDocument> getEncoderClass() {
    return BsonDocument.class;
  }
  
  @Override
  public void encode(BsonWriter bsonWriter, Object value, EncoderContext encoderContext) {
    encodeFields(bsonWriter, (BsonDocument)value, encoderContext);
  }
  
  public final void encodeIdField(BsonWriter bsonWriter, EncoderContext encoderContext, BsonDocument value) {
    // Both conditions are needed: for non-collectible documents "_id" is written in the normal
    // field loop instead, and a document without the key writes nothing here.
    if ((encoderContext.isEncodingCollectibleDocument()) && (value.containsKey("_id"))) {
      bsonWriter.writeName("_id");
      encodeValue(bsonWriter, encoderContext, value.get("_id"));
    }
  }
  
  @Override
  public BsonDocument decode(BsonStreamReader bsonStreamReader, DecoderContext decoderContext) {
    List<BsonElement> keyValuePairs = new ArrayList<>();
    
    bsonStreamReader.skipName();
    // Pairs are collected in read order, so the returned document keeps the stream's field order.
    while (bsonStreamReader.getNextBsonType() != BsonType.END_OF_DOCUMENT) {
      String fieldName = bsonStreamReader.readStringValue();
      keyValuePairs.add(new BsonElement(fieldName, decodeValue(bsonStreamReader, decoderContext)));
    } 
    
    bsonStreamReader.readEndDocument();
    return new BsonDocument(keyValuePairs);
  }
  
  public void encodeFields(BsonWriter worker, BsonDocument object, EncoderContext context) {
    worker.writeStartDocument();
    // "_id" goes first when encoding a collectible document
    encodeIdField(worker, context, object);
    for (Map.Entry<String, BsonValue> key : object.entrySet()) {
      if (shouldSkipField(context, key.getKey()))
        continue; 
      worker.writeName(key.getKey());
      encodeValue(worker, context, key.getValue());
    } 
    worker.writeEndDocument();
  }
  
  /**
   * The decoder is chosen by the reader's current BSON type, so that type must already have been
   * read, as getNextBsonType does in the decode loop.
   */
  public BsonValue decodeValue(BsonStreamReader reader, DecoderContext decoderContext) {
    return (BsonValue) typeCodecs.get(reader.getCurrentBsonType()).decode(reader, decoderContext);
  }
  
  public final boolean shouldSkipField(EncoderContext encoderContext, String fieldName) {
    // Pairs with encodeIdField so that "_id" is written once, and first, for collectible
    // documents.
    return (encoderContext.isEncodingCollectibleDocument()) && (fieldName.equals("_id"));
  }
  
  public final void encodeValue(BsonWriter worker, EncoderContext context, BsonValue object) {
    // A null value fails at getClass before any codec is looked up.
    context.encodeWithChildContext(registry.get(object.getClass()), worker, object);
  }
  
  public BsonDocumentCodec2(AdapterRegistry registry) {
    // Rejecting null here means registry and typeCodecs are both set for every later encode and
    // decode call.
    if (registry == null) {
      throw new IllegalArgumentException("Codec registry can not be null");
    }
    this.registry = registry;
    this.typeCodecs = new TypeCodecMap(ValueCodecFactory.getTypeClassMap(), registry);
  }
}
