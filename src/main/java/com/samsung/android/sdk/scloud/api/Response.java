package com.samsung.android.sdk.scloud.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.StreamParser;
import com.samsung.android.sdk.scloud.util.JsonUtil;

import java.io.InputStream;

/**
 * A response body, read whole as text when created.
 */
public class Response {

  private final String body;

  public Response(InputStream inputStream) throws SamsungCloudException {
    this.body = StreamParser.parseString(inputStream);
  }

  public JsonObject toJson() throws SamsungCloudException {
    return JsonUtil.toJson(body);
  }

  /**
   * Binds the body to classOfT by Gson's field names; a body that does not fit gives 400019700.
   */
  public <T> T create(Class<T> classOfT) throws SamsungCloudException {
    try {
      return new Gson().fromJson(body, classOfT);
    } catch (JsonParseException | IllegalStateException e) {
      throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_JSON_FORMAT);
    }
  }

  @Override
  public String toString() {
    return body;
  }
}
