/*
 * Rebuilds a certificate chain from the peer's list. It starts at the first certificate and keeps
 * appending whichever certificate signed the last one, looking first for a trusted issuer through
 * the RootIndex and then among the remaining supplied certificates. The walk ends at a self-signed
 * trusted certificate, or when no signer is left after a trusted one was reached. Otherwise it
 * throws SSLPeerUnverifiedException.
 */
package security.trust;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainBuilder extends CertificateChainCleaner {
  private final RootIndex rootIndex;

  public CertificateChainBuilder(RootIndex rootIndex) {
    this.rootIndex = rootIndex;
  }

  /**
   * A signer must first match by name, with the issuer DN of toVerify equal to the subject DN of
   * signingCert; its public key must then verify the signature, and any verification failure
   * counts as not signed.
   */
  private boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert) {
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        } else {
            try {
                toVerify.verify(signingCert.getPublicKey());
                return true;
            } catch (GeneralSecurityException verifyFailed) {
                return false;
            }
        }
    }

    @Override
    public List buildCertificateChain(List certificates, String hostName) throws SSLPeerUnverifiedException {
        // The first entry is taken as the leaf, and an empty list makes removeFirst throw
        // NoSuchElementException. The rest stay queued as candidate intermediates, and each can be
        // used at most once because a match is removed.
        ArrayDeque queue = new ArrayDeque(certificates);
        ArrayList chain = new ArrayList();
        chain.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // Follow issuers for a bounded number of steps.
        followIssuerChain:
        for(int iteration = 0; iteration < 9; ++iteration) {
            X509Certificate toVerify = (X509Certificate)chain.get(chain.size() - 1);
            X509Certificate trustedCert = this.rootIndex.findIssuer(toVerify);
            if (trustedCert != null) {
                // Does not add the trusted certificate when the leaf itself is that certificate,
                // so a trusted leaf L keeps the chain as [L] rather than [L, L].
                if (chain.size() > 1 || !toVerify.equals(trustedCert)) {
                    chain.add(trustedCert);
                }

                // A self-signed trusted certificate ends the chain.
                if (this.isSignedBy(trustedCert, trustedCert)) {
                    return chain;
                }

                // The trusted issuer just appended is not self-signed, so the next pass continues
                // from it; this flag lets a later dead end still return the chain.
                foundTrustedCertificate = true;
            } else {
                Iterator iterator = queue.iterator();

                while(iterator.hasNext()) {
                    X509Certificate signingCert = (X509Certificate)iterator.next();
                    if (this.isSignedBy(toVerify, signingCert)) {
                        iterator.remove();
                        chain.add(signingCert);
                        continue followIssuerChain;
                    }
                }

                // No trusted issuer and no signer among the remaining certificates: the chain is
                // returned only if an earlier pass already reached a trusted certificate.
                if (!foundTrustedCertificate) {
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                }

                return chain;
            }
        }

        // Reached when nine passes each append a certificate without returning, so the chain never
        // holds more than ten certificates.
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + chain);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Two builders are equal when their root indexes are equal; hashCode uses the same
            // index so equal builders hash alike.
            return !(other instanceof CertificateChainBuilder) ? false : ((CertificateChainBuilder)other).rootIndex.equals(this.rootIndex);
        }
    }
    @Override
    public int hashCode() {
        return this.rootIndex.hashCode();
    }
}
