package app.gson.converter;

import c.b.d.e_2;
import c.b.d.t;

import i.b0;
import i.v;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import l.f_2;

final class GsonRequestBodyConverter<T> implements f_2<T, b0> {
  /**
   * Sent as the content type of every request body this converter produces; it must agree with the
   * UTF-8 writer below.
   */
  private static final v MEDIA_TYPE = v.b("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final e_2 gson;
  private final t<T> adapter;

  GsonRequestBodyConverter(e_2 gson, t<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public b0 a(T value) throws IOException {
    j.c_2 buffer = new j.c_2();
    // The buffer is in memory, so the whole body is serialized before the request is built.
    Writer writer = new OutputStreamWriter(buffer.q0(), UTF_8);
    c.b.d.y.c_2 jsonWriter = gson.p(writer);
    adapter.d(jsonWriter, value);
    // Closing flushes the writer into the buffer; reading the buffer before this point could miss
    // buffered characters.
    jsonWriter.close();
    return b0.c(MEDIA_TYPE, buffer.B0());
  }
}
