// Stand-in for the TLS library's platform that security.trust copies (OkHttp's own platform
// returns OkHttp's cleaner type, not this copy's): the called members only. The cleaner it gives
// follows issuers to the roots that the trust manager accepts.
package platform;

import javax.net.ssl.X509TrustManager;

import security.trust.CertificateChainBuilder;
import security.trust.CertificateChainCleaner;
import security.trust.TrustRootIndex;

public class TlsPlatform {
    private static final TlsPlatform PLATFORM = new TlsPlatform();

    public static TlsPlatform get() {
        return PLATFORM;
    }

    public CertificateChainCleaner createCertificateChainCleaner(X509TrustManager trustManager) {
        return new CertificateChainBuilder(new TrustRootIndex(trustManager.getAcceptedIssuers()));
    }
}
