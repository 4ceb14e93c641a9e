/*
 * Wraps a non-null token id string, carries it across Android Parcels, and derives the URIs of a
 * verification flow from it. Both URI builders start from a private base that appends the segments
 * tds and the id to a fixed API root. They then add either start with query parameters or finish.
 * Equality and hashing depend only on the id.
 */
package dravilia.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class TokenId implements Parcelable {
  /**
   * Parcelable needs this field to rebuild instances; the static initializer at the end of the
   * class assigns it.
   */
  public static final Parcelable.Creator<TokenId> CREATOR;

  private final String id;

  public TokenId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
    }

  /**
   * Shared prefix for buildStartUri and buildFinishUri, rebuilt on every call; appendPath adds the
   * id as one encoded path segment.
   */
  private final Uri buildVerificationBaseUri() {
        Uri uri = Uri.parse("https://api.velnelin.jp/v1/").buildUpon().appendPath("tds").appendPath(this.id).build();
        Intrinsics.checkNotNullExpressionValue(uri, "Uri.parse(DraviliaConstants…Path(id)\n        .build()");
        return uri;
    }
  public final String getId() {
        return this.id;
    }
    /**
     * publicKey must be non-null and always becomes the publickey query parameter; back is added
     * only when backUrl is non-null, so null gives a URI carrying only publickey.
     */
    public final Uri buildStartUri(String publicKey, String backUrl) {
        Intrinsics.checkNotNullParameter(publicKey, "publicKey");
        Uri.Builder builder = this.buildVerificationBaseUri().buildUpon().appendPath("start").appendQueryParameter("publickey", publicKey);
        if (backUrl != null) {
            builder.appendQueryParameter("back", backUrl);
        }

        Uri uri = builder.build();
        Intrinsics.checkNotNullExpressionValue(uri, "getVerificationBaseUri()…   }\n            .build()");
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same base as the start URI, adds a final finish segment and no query parameters.
     */
    public final Uri buildFinishUri() {
        Uri uri = this.buildVerificationBaseUri().buildUpon().appendPath("finish").build();
        Intrinsics.checkNotNullExpressionValue(uri, "getVerificationBaseUri()…finish\")\n        .build()");
        return uri;
    }

  public static final class TokenIdCreator implements Parcelable.Creator {
    @Override
    public final TokenId createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Reads the single string that writeToParcel wrote; if the read yields null, the
            // constructor's check throws.
            return new TokenId(in.readString());
        }

        @Override
        public final TokenId[] newArray(int size) {
            return new TokenId[size];
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TokenId) {
                TokenId otherToken = (TokenId)other;
                if (Intrinsics.areEqual(this.id, otherToken.id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    @Override
    public int hashCode() {
        String value = this.id;
        return value != null ? value.hashCode() : 0;
    }
  @Override
  public String toString() {
        return "TokenId(id=" + this.id + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes only the id, which createFromParcel reads back; any added field needs a matching
        // read in the same order there.
        parcel.writeString(this.id);
    }

    static {
        CREATOR = new TokenIdCreator();
    }
}
