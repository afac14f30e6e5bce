package app.gson.converter;

import c.b.d.e_2;
import c.b.d.k_2;
import c.b.d.t;
import c.b.d.y.d_2;

import i.d0;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import l.f_2;

final class GsonResponseBodyConverter<T> implements f_2<d0, T> {
  private final e_2 gson;
  private final t<T> adapter;

  GsonResponseBodyConverter(e_2 gson, t<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(d0 value) throws d_2, MalformedURLException, UnknownHostException {
    c.b.d.y.a_2 jsonReader = gson.o(value.c());
    try {
      T result = adapter.b(jsonReader);
      // Trailing content after the first complete value is rejected, so a body such as two
      // concatenated objects fails instead of silently dropping the rest.
      if (jsonReader.y0() != c.b.d.y.b_2.END_DOCUMENT) {
        throw new k_2("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The response body is closed on every path, including parse failures and the
      // not-fully-consumed error.
      value.close();
    }
  }
}
