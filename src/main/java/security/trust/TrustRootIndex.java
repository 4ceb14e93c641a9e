package security.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A simple {@link RootIndex} which compares issuer name and then verifies trusted
 * root certificate signature.
 */
public final class TrustRootIndex implements security.trust.RootIndex {


  /**
   * Maps from subject DN to certificates.
   */
  private final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

  /**
   * Several CAs may share a subject DN, so each DN maps to a set. Insertion order is kept, and
   * findIssuer tries candidates in that order.
   */
  public TrustRootIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      // Index the DN to the cert, so we can quickly match an X509Certificate's issuer name.
      X500Principal subject = caCert.getSubjectX500Principal();
      Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(subject);
      if (subjectCaCerts == null) {
        subjectCaCerts = new LinkedHashSet<>(1);
        certificatesBySubject.put(subject, subjectCaCerts);
      }
      subjectCaCerts.add(caCert);
    }
  }

  /**
   * Returns the first CA with the cert's issuer DN whose key verifies the cert's signature, or
   * null when none does.
   */
  @Override public X509Certificate findIssuer(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();

    // Check each candidate certificate with a matching subject DN.
    Set<X509Certificate> subjectCerts = certificatesBySubject.get(issuer);
    if (subjectCerts == null) return null;
    for (X509Certificate caCert : subjectCerts) {
      // Check the candidate certificate signature matches.
      PublicKey publicKey = caCert.getPublicKey();
      try {
        // Any exception from verify means this candidate did not sign the cert; the next one is
        // tried.
        cert.verify(publicKey);
        return caCert;  // The signature is valid.
      } catch (Exception ignored) {
      }
    }

    return null; // No CA certificate was matched.
  }

  /**
   * Two indexes are equal when they hold the same DN-to-certificate sets.
   */
  @Override public boolean equals(Object other) {
    return other == this
        || other instanceof TrustRootIndex
        && ((TrustRootIndex) other).certificatesBySubject.equals(certificatesBySubject);
  }

  @Override public int hashCode() {
    return certificatesBySubject.hashCode();
  }
}
