/*
 * A Realm-stored record holding an id, a type, a flag, a list of integers and four optional
 * doubles. These are read through MessageFields getters and through several alias getters and
 * setters that forward to one another and finally touch the public fields.
 */
package unnamed;

import java.util.UUID;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class MessageRecord extends RealmObject implements MessageFields {
    /**
     * Realm's generated proxy subclasses need their object context injected before the setters
     * below run, since proxies route field access through that context.
     */
    public MessageRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Each new record gets a random UUID string as its id, which setId can replace.
        setId(UUID.randomUUID().toString());
        // Items starts as a fresh RealmList, so getItems is non-null until setItems replaces it.
        setItems(new RealmList<Integer>());
    }

    public String id;
    public Integer type;
    public Boolean flag;
    public RealmList<Integer> items;
    public Double valueE;
    public Double valueF;
    public Double valueG;
    public Double valueH;

    @Override
    public Double getValueH() {
        return valueH;
    }

    public Double getValueE2() {
        return getValueG();
    }

    public Double getValueH2() {
        return getValueH();
    }

    public Double getValueF2() {
        return getValueF();
    }

    @Override
    public Double getValueF() {
        return valueF;
    }

    public Double getValueE22() {
        return getValueE();
    }

    @Override
    public Double getValueE() {
        return valueE;
    }

    /**
     * A typed view of the raw list that getItemsList returns.
     */
    public RealmList<Integer> getItems() {
        return getItemsList();
    }

    @Override
    public RealmList getItemsList() {
        return items;
    }

    public void setGValue(Double valueG) {
        this.valueG = valueG;
    }

    public void setValueG(Double valueG) {
        setGValue(valueG);
    }

    public void setType(Integer type) {
        setTypeValue(type);
    }

    public void setTypeValue(Integer type) {
        this.type = type;
    }

    public void setFlag(Boolean flag) {
        setFlagValue(flag);
    }

    public void setFlagValue(Boolean flag) {
        this.flag = flag;
    }

    public void setValueH(Double valueH) {
        setHValue(valueH);
    }

    public void setHValue(Double valueH) {
        this.valueH = valueH;
    }

    public void setValueF(Double valueF) {
        setFValue(valueF);
    }

    public void setFValue(Double valueF) {
        this.valueF = valueF;
    }

    public void setValueE(Double valueE) {
        setEValue(valueE);
    }

    public void setEValue(Double valueE) {
        this.valueE = valueE;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(RealmList items) {
        this.items = items;
    }

    @Override
    public Integer getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Double getValueG() {
        return valueG;
    }

    @Override
    public Boolean getFlag() {
        return flag;
    }

    /** Voicemail greeting bounds in seconds: valueE is the shortest, valueF the longest. */
    public Integer getMinGreetingDuration() { return valueE == null ? null : valueE.intValue(); }
    /**
     * intValue drops the fraction, so 30.7 becomes 30, and null stays null.
     */
    public Integer getMaxGreetingDuration() { return valueF == null ? null : valueF.intValue(); }
}
