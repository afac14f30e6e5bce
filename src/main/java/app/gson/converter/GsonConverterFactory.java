package app.gson.converter;

import c.b.d.e_2;
import c.b.d.t;

import i.b0;
import i.d0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import l.f_2;
import l.s;

/**
 * A converter factory which uses Gson for JSON.
 * <p>
 * This converter assumes that it can handle all types.
 */
public final class GsonConverterFactory extends f_2.a_2 {
  /**
   * Create an instance using a default {@link e_2} instance for conversion.
   */
  public static GsonConverterFactory create() {
    return g(new e_2());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory g(e_2 gson) {
    // Fails here at creation time rather than on the first conversion, so a null gson is reported
    // where it was passed in.
    Objects.requireNonNull(gson, "gson == null");
    return new GsonConverterFactory(gson);
  }

  private final e_2 gson;

  private GsonConverterFactory(e_2 gson) {
    this.gson = gson;
  }

  @Override public f_2<?, b0> c(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s retrofit) {
    // The same type token is built for both directions, so the request and response paths use the
    // identical adapter for a given type.
    t<?> adapter = gson.k(c.b.d.x.a_2.b(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public f_2<d0, ?> d(Type type, Annotation[] annotations,
      s retrofit) {
    t<?> adapter = gson.k(c.b.d.x.a_2.b(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
