package unnamed;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored "Application" object: one identity-verification application of the account, as the
 * server lists it. A new object gets a random id.
 */
public class Application2 extends RealmObject {

    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    public String applicationId;
    public String accountId;
    public String status;
    public String firstName;
    public String lastName;
    public String countryName;
    public String countryISOCode;
    public Long createdAt;
    public Long updatedAt;
    public Long submittedAt;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String value) { applicationId = value; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String value) { accountId = value; }
    public String getStatus() { return status; }
    public void setStatus(String value) { status = value; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String value) { firstName = value; }
    public String getLastName() { return lastName; }
    public void setLastName(String value) { lastName = value; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String value) { countryName = value; }
    public String getCountryISOCode() { return countryISOCode; }
    public void setCountryISOCode(String value) { countryISOCode = value; }
    public Long getCreatedAt() { return createdAt; }
    public void setCreatedAt(Long value) { createdAt = value; }
    public Long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(Long value) { updatedAt = value; }
    public Long getSubmittedAt() { return submittedAt; }
    public void setSubmittedAt(Long value) { submittedAt = value; }
}
