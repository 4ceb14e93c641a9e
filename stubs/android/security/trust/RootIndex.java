// Stand-in for the TLS library's trusted-root index interface that security.trust copies (OkHttp's
// has another method name): the member the pieces call only.
package security.trust;

import java.security.cert.X509Certificate;

public interface RootIndex {
    /** The trusted certificate that issued and signed cert, or null. */
    X509Certificate findIssuer(X509Certificate cert);
}
