/*
 * Realm-persisted record of five string fields that exposes them through the ProfileInfo methods
 * and several alias getters and setters. Each alias reads or writes the same field as its
 * counterpart, so the names differ but the data does not. The constructor gives every new record a
 * random uppercase UUID.
 */
package unnamed;

import java.util.UUID;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ProfileRecord extends RealmObject implements ProfileInfo {

    @Override
    public String getDisplayTitle() {
        // The display title is read from the description field.
        return description;
    }

    @Override
    public String getSubtitleText() {
        return subtitle;
    }

    @Override
    public String getNoticeText() {
       // The notice text comes from the label field.
       return label;
    }

    @Override
    public String getIconLabel() {
        // The icon label comes from the value field.
        return value;
    }

    @Override
    public String getFallbackText() {
        // The fallback text is the record's UUID.
        return uuid;
    }

    public String getSubtitle() {
        return getSubtitleText();
    }

    public String getLabel() {
        return getNoticeText();
    }

    public String getDescription() {
        return getDisplayTitle();
    }

    public String getValue() {
        return getIconLabel();
    }

    public void changeSubtitle(String subtitle) {
        setSubtitle(subtitle);
    }

    public void changeLabel(String label) {
        setLabel(label);
    }

    public void changeDescription(String description) {
        setDescription(description);
    }

    public void changeValue(String value) {
        setValue(value);
    }

    /**
     * Set only by the constructor, through setUuid.
     */
    public String uuid;
    public String label;
    public String value;
    public String description;
    public String subtitle;

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ProfileRecord() {
        // a proxy subclass needs its context before any field is set
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every constructed record gets a fresh random UUID in uppercase hex with hyphens, so two
        // new records never share a generated id.
        setUuid(UUID.randomUUID().toString().toUpperCase());
    }
    
    

    /**
     * Same field as getSubtitle and getSubtitleText.
     */
    public String getSubtitleText2() { return subtitle; }
    public void setSubtitleText(String value) { subtitle = value; }
    public String getLabelText() { return label; }
    public void setLabelText(String value) { label = value; }
    public String getDescriptionText() { return description; }
    public void setDescriptionText(String value) { description = value; }
    public String getValueText() { return value; }
    public void setValueText(String value) { this.value = value; }
    /**
     * Writes the value field, exactly as setValue and setValueText do.
     */
    public void setText(String value) { this.value = value; }
}
