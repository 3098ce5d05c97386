package unnamed;

import java.util.UUID;

/**
 * Each value has two setters (setX and setXValue) that write the same field, and most getters have
 * a second alias.
 */
public class MessageRecord extends o00 implements MessageFields {
    public MessageRecord() {
        // This hook runs before id and items are assigned, so it sees both as null.
        if (this instanceof n10) {
            ((n10) this).U1();
        }
        // Every new record starts with its own random UUID string; setId can overwrite it.
        setId(UUID.randomUUID().toString());
        // Items starts as a fresh i00, so getItems is non-null until setItems replaces it.
        setItems(new i00<Integer>());
    }

    public String id;
    public Integer type;
    public Boolean flag;
    public i00<Integer> items;
    public Double valueE;
    public Double valueF;
    public Double valueG;
    public Double valueH;

    @Override
    public Double getValueH() {
        return valueH;
    }

    /**
     * Reads valueG, not valueE, despite its name.
     */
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

    public i00<Integer> getItems() {
        return getItemsList();
    }

    @Override
    public i00 getItemsList() {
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

    public void setItems(i00 items) {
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
}
