/*
 * Writes an ObjectId as an object with a single $oid entry holding its 24-character hex form.
 */
package unnamed;

import org.bson.types.ObjectId;

public class ObjectIdSerializer implements ValueConverter<ObjectId> {

    @Override
    public void write(ObjectId value, ProtocolWriter writer) {
        writer.writeStart();
        writer.writeEntry("$oid", value.toHexString());
        writer.writeEnd();
    }

}
