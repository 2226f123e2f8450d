/*
 * Mutable holder of one record's settings, with one plain getter and one plain setter per field.
 * There is no validation, so each setter stores null or any other value exactly as given. The
 * booleans start false, and the strings start null except tag.
 */
package app.sync;

public final class RecordSettings {

  /**
   * status and code start at -1 rather than 0, so a value of 0 can only come from a setter call.
   */
  private int status = -1;
  private String name = null;
  private int code = -1;
  private String address = null;
  private String description = null;
  private String label = null;
  private String detail = null;
  private boolean enabled = false;
  private boolean visible = false;
  private String token = null;
  private String assgnName = null;
  /**
   * Starts as the empty string, so getTag returns a non-null value until setTag is given null.
   */
  private String tag = "";

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final String getToken() {
    return token;
  }

  public final void setToken(String token) {
    this.token = token;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;

  }

  public final int getStatus() {
    return status;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final int getCode() {
    return code;
  }

  public final void setCode(int code) {
    this.code = code;
  }

  public final String getAddress() {
    return address;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final String getDetail() {
    return detail;
  }

  public final void setAddress(String address) {
    this.address = address;
  }

  public final void setDetail(String detail) {
    this.detail = detail;
  }

  public final void setTag(String tag) {
    this.tag = tag;
  }

  public final String getTag() {
    return tag;
  }

  public final String getAssgnName() {
    return assgnName;
  }

  public final void setAssgnName(String assgnName) {
    this.assgnName = assgnName;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }
}
