package app.ads;

import client.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error with a code, a message, a domain and an optional cause.
 */
public class AdError {
  private final int code;
  private final String domain;
  private final String message;

  private final AdError cause;

  /**
   * Creates an {@link AdError} with no {@code cause}.
   *
   * @param code the error code.
   * @param message the error message.
   * @param domain the error domain.
   */
  public AdError(int code, String message, String domain) {
    this(code, message, domain, null);
  }

  /**
   * Creates an {@link AdError}.
   *
   * @param code the error code.
   * @param message the error message.
   * @param domain the error domain.
   * @param cause the error that caused this error.
   */
  public AdError(int code, String message, String domain, AdError cause) {
    this.code = code;
    this.message = message;
    this.domain = domain;
    this.cause = cause;
  }

  /** Gets the error code. */
  public int getCode() {
    return code;
  }

  /** Gets the error domain. */
  public String getDomain() {
    return domain;
  }

  /** Gets the error message. */
  public String getMessage() {
    return message;
  }

  /* Gets the errorInfo representation for this error. */
  
  public final ErrorInfo toErrorInfo() {
    // The cause is copied only one level deep; the cause's own cause is dropped.
    return new ErrorInfo(
        this.code,
        this.message,
        this.domain,
        this.cause == null
            ? null
            : new ErrorInfo(cause.code, cause.message, cause.domain, null, null),
        null);
  }

  /** Gets the json representation for this error. */
  public JSONObject toJson() throws JSONException {
    JSONObject jsonData = new JSONObject();

    jsonData.put("Code", code);
    jsonData.put("Message", message);
    jsonData.put("Domain", domain);
    // A missing cause is written as the string "null", not a JSON null, so readers see a string
    // value.
    if (cause == null) {
      jsonData.put("Cause", "null");
    } else {
      // Recurses through the cause chain, so the JSON nests every level, unlike toErrorInfo.
      jsonData.put("Cause", cause.toJson());
    }

    return jsonData;
  }

  @Override
  public String toString() {
    String out;
    try {
      // Pretty-printed with an indent of two spaces.
      out = this.toJson().toString(2);
    } catch (JSONException e) {
      // Falls back to a fixed message if building the JSON fails.
      out = "Error forming toString output.";
    }
    return out;
  }
}
