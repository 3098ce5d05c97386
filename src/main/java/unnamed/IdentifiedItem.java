/*
 * A Realm model with a string id, a name, an integer index and a boolean flag. Both constructors
 * give each new object an upper-case random UUID id, index 0 and flag false, and the one-argument
 * constructor also sets the name. The getters read through the read* methods that implement
 * Identified, and a second set of accessors exposes the same fields under reaction names.
 */
package unnamed;

import java.util.UUID;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class IdentifiedItem extends RealmObject implements Identified {

    public String id;

    public String name;

    public Integer index;

    public boolean flag;


    public IdentifiedItem() {
        // Only a subclass implementing RealmObjectProxy takes this branch, and its context is
        // injected before any setter below runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A fresh id is made for each object, so two items built with the same name still get
        // different ids.
        setId(UUID.randomUUID().toString().toUpperCase());
        setIndex(0);
        setFlag(false);
    }

    public Integer getIndex() {
        return readIndex();
    }

    public String getName() {
        return readName();
    }

    public boolean isFlag() {
        return readFlag();
    }

    /**
     * setIndexFromObject and setFlagValue only forward to setIndex and setFlag.
     */
    public void setIndexFromObject(Integer value) {
        setIndex(value);
    }

    public void setFlagValue(boolean value) {
        setFlag(value);
    }

    public IdentifiedItem(String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString().toUpperCase());
        setIndex(0);

        setFlag(false);
        setName(name);
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String readName() {
        return name;
    }

    @Override
    public String readId() {
        return id;
    }

    @Override
    public boolean readFlag() {
        return flag;
    }

    @Override
    public Integer readIndex() {
        return index;
    }

    /*
     * As a reaction: name is the emoji, index how many gave it, flag whether this account did.
     */
    public String getEmoji() { return name; }
    public Integer getCount() { return index; }
    /**
     * setCount and setMine write the fields directly instead of going through setIndex and
     * setFlag.
     */
    public void setCount(Integer value) { index = value; }
    public void setMine(boolean value) { flag = value; }
}
