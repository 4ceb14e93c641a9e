/*
 * Converts CardBrandsAcceptedResponse to and from a JSON object with the keys
 * "card_types_supported" and "livemode", using Moshi adapters for the brand list and the boolean.
 * Reading fills two nullable locals while scanning the keys in any order. It then requires both to
 * be present before building the response. Writing always emits both keys in a fixed order.
 */
package jp.velnelin.android.model;

import kotlin.collections.SetsKt;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

import com.squareup.moshi.internal.Util;

public final class CardBrandsAcceptedResponseJsonAdapter extends JsonAdapter<CardBrandsAcceptedResponse> {
   private final JsonReader.Options options;
   private final JsonAdapter<List<CardBrand>> listOfCardBrandAdapter;
   private final JsonAdapter<Boolean> booleanAdapter;

   public CardBrandsAcceptedResponseJsonAdapter(Moshi moshi) {
      super();
      // The order here fixes the indexes that selectName returns: 0 is "card_types_supported" and
      // 1 is "livemode".
      JsonReader.Options readerOptions = JsonReader.Options.of("card_types_supported", "livemode");
      this.options = readerOptions;
      // The last argument names the Kotlin property, so errors say "brands" while citing the JSON
      // key.
      JsonAdapter adapter = moshi.adapter(Types.newParameterizedType(List.class, CardBrand.class), SetsKt.emptySet(), "brands");
      this.listOfCardBrandAdapter = adapter;
      adapter = moshi.adapter(Boolean.TYPE, SetsKt.emptySet(), "livemode");
      this.booleanAdapter = adapter;
   }

   @Override
   public CardBrandsAcceptedResponse fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      // Null here means the key has not been seen yet. Both locals are checked after the loop.
      List brands = null;
      Boolean livemode = null;

      while(reader.hasNext()) {
         int index = reader.selectName(this.options);
         if (index != -1) {
            if (index != 0) {
               if (index == 1) {
                  livemode = (Boolean)this.booleanAdapter.fromJson(reader);
                  // An explicit JSON null fails at once, while a missing key fails only after the
                  // whole object is read.
                  if (livemode == null) {
                     JsonDataException exception = Util.unexpectedNull("livemode", "livemode", reader);
                     throw exception;
                  }
               }
            } else {
               brands = (List)this.listOfCardBrandAdapter.fromJson(reader);
               if (brands == null) {
                  JsonDataException exception = Util.unexpectedNull("brands", "card_types_supported", reader);
                  throw exception;
               }
            }
         } else {
            // Unknown name: skip it together with its value.
            reader.skipName();
            reader.skipValue();
         }
      }

      reader.endObject();
      // Brands is checked first, so an object missing both keys reports only
      // "card_types_supported".
      if (brands == null) {
         JsonDataException exception = Util.missingProperty("brands", "card_types_supported", reader);
         throw exception;
      } else if (livemode == null) {
         JsonDataException exception = Util.missingProperty("livemode", "livemode", reader);
         throw exception;
      } else {
         return new CardBrandsAcceptedResponse(brands, livemode.booleanValue());
      }
   }

   @Override
   public void toJson(JsonWriter writer, CardBrandsAcceptedResponse value) throws IOException {
      if (value == null) {
         // The outer check means null is rejected before anything is written.
         throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("card_types_supported");
         this.listOfCardBrandAdapter.toJson(writer, value.getBrands());
         writer.name("livemode");
         this.booleanAdapter.toJson(writer, value.getLivemode());
         writer.endObject();
      }
   }

   @Override
   public String toString() {
      // This builds "GeneratedJsonAdapter(CardBrandsAcceptedResponse)", which is 48 characters and
      // fits the initial capacity exactly.
      StringBuilder builder = new StringBuilder(48);
      builder.append("GeneratedJsonAdapter(").append("CardBrandsAcceptedResponse");
      builder.append(')');
      String result = builder.toString();
      return result;
   }
}
