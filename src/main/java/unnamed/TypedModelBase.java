/*
 * A Realm model with an Integer stored in the "id" column and links to three other models,
 * readable through the TypedModelFields read methods. The public getters and setters go through
 * the read and assign methods rather than the fields directly. Both constructors inject the Realm
 * object context when the instance is a RealmObjectProxy, and the second one then stores the given
 * value.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;

public class TypedModelBase
   extends RealmObject
   implements TypedModelFields {
 @RealmField("id")
 public Integer priority;
 public PeerConnectionConfig firstType;
 public NetworkSettings secondType;
 public MessageRecord thirdType;

 public TypedModelBase() {
   // Only proxy instances get the context injected; a plain new instance stays unmanaged.
   if (this instanceof RealmObjectProxy) {
     ((RealmObjectProxy) this).realm$injectObjectContext();
   }
 }

 public TypedModelBase(final Integer priority) {
   if (this instanceof RealmObjectProxy) {
     ((RealmObjectProxy) this).realm$injectObjectContext();
   }
   // Goes through assignPriority rather than the field, as the setters do.
   this.assignPriority(priority);
 }

 @Override
 public PeerConnectionConfig readFirstType() {
   return this.firstType;
 }

 @Override
 public NetworkSettings readSecondType() {
   return this.secondType;
 }

 @Override
 public Integer readPriority() {
  return this.priority;
 }

 public MessageRecord getThirdType() {
   return readThirdType();
 }

 @Override
 public MessageRecord readThirdType() {
  return this.thirdType;
 }

 public NetworkSettings getSecondType() {
   return readSecondType();
 }

 public PeerConnectionConfig getFirstType() {
   return readFirstType();
 }

 public void setThirdType(final MessageRecord hoverMessage) {
   assignThirdType(hoverMessage);
 }

 public void setSecondType(final NetworkSettings warning) {
   assignSecondType(warning);
 }

 public void setFirstType(final PeerConnectionConfig locatedOccurrence) {
   assignFirstType(locatedOccurrence);
 }

 public void assignThirdType(final MessageRecord thirdType) {
  this.thirdType = thirdType;
 }

 public void assignSecondType(final NetworkSettings secondType) {
  this.secondType = secondType;
 }

 public void assignFirstType(final PeerConnectionConfig firstType) {
  this.firstType = firstType;
 }

 public void assignPriority(final Integer priority) {
     this.priority = priority;
 }
}
