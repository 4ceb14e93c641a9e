package security.trust;

import platform.TlsPlatform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {

  /**
   * Returns a cert chain cleaner that uses {@code trustManager} to discover trusted roots.
   */
  public static CertificateChainCleaner create(X509TrustManager trustManager) {
    // The platform decides which cleaner implementation is returned.
    return TlsPlatform.get().createCertificateChainCleaner(trustManager);
  }

  /**
   * Returns a chain built from {@code chain}, starting at its first certificate and
   * following issuers towards a trusted root.
   */
  public abstract List buildCertificateChain(List chain, String hostName)
      throws SSLPeerUnverifiedException;
}
