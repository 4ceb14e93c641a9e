package security.trust;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import util.HostNames;

public final class CertificateHostnameVerifier implements HostnameVerifier {
  /**
   * Stateless singleton; the constructor is private.
   */
  public static final security.trust.CertificateHostnameVerifier INSTANCE = new security.trust.CertificateHostnameVerifier();

  private CertificateHostnameVerifier() {
  }

  /**
   * GeneralName type codes from X.509: 2 is dNSName, 7 is iPAddress.
   */
  private static final int ALT_DNS_NAME = 2;
  private static final int ALT_IPA_NAME = 7;

  /**
   * Returns a list containing all of the subject alt names in {@code certificate}.
   */
  public static List<String> getSubjectAltNames(X509Certificate certificate) {
    // IP names come before DNS names in the combined list.
    List<String> ipAltNames = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
    List<String> dnsAltNames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
    List<String> allSubjectAltNames = new ArrayList<>(ipAltNames.size() + dnsAltNames.size());
    allSubjectAltNames.addAll(ipAltNames);
    allSubjectAltNames.addAll(dnsAltNames);
    return allSubjectAltNames;
  }

  /**
   * Returns a list containing all of the subjectAltNames of {@code type} in {@code certificate}.
   */
  private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      // Null when the certificate has no alt-name extension; each entry is a list of type code and
      // value.
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) return Collections.emptyList();
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        // Malformed entries are skipped rather than failing the whole lookup.
        if (entry == null || entry.size() < 2) continue;
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType != type) continue;
        String altName = (String) entry.get(1);
        if (altName != null)  {
          result.add(altName);
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  private boolean matchesDnsName(String hostname, X509Certificate certificate) {
    // Only the hostname is lowercased here; matchesDomainPattern lowercases the pattern.
    String lowerCaseHostname = hostname.toLowerCase(Locale.US);
    List<String> hostnames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
    for (String altNameHostname : hostnames) {
      if (matchesDomainPattern(lowerCaseHostname, altNameHostname)) {
        return true;
      }
    }
    return false;
  }

  private boolean matchesIpAddress(String ipAddress, X509Certificate certificate) {
    List<String> ipAddresses = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
    for (int i = 0, size = ipAddresses.size(); i < size; i++) {
      // Compares text only, case-insensitively, so different textual forms of the same address do
      // not match.
      if (ipAddress.equalsIgnoreCase(ipAddresses.get(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if {@code certificate} matches {@code hostname}.
   */
  public boolean matchesHostname(String hostname, X509Certificate certificate) {
    // An IP host is checked only against IP alt names, and a DNS host only against DNS names.
    return HostNames.isIpAddress(hostname)
        ? matchesIpAddress(hostname, certificate)
        : matchesDnsName(hostname, certificate);
  }

  /**
   * Returns true if {@code hostName} matches the domain name {@code pattern}.
   *
   * @param hostName the lowercase domain name to match
   * @param pattern the domain name pattern from certificate
   */
  public boolean matchesDomainPattern(String hostName, String pattern) {
    // Empty pattern string is not valid
    if (hostName == null || hostName.length() == 0 || hostName.startsWith(".")
        || hostName.endsWith("..") || pattern == null || pattern.length() == 0
        || pattern.startsWith(".") || pattern.endsWith("..")) {
      // Rejects empty names, a leading dot, and a trailing double dot on either side.
      return false;
    }
    // Normalize both names to end with a trailing dot.
    if (!hostName.endsWith(".")) {
      // After this, "example.com" and "example.com." compare equal.
      hostName += '.';
    }
    if (!pattern.endsWith(".")) {
      pattern += '.';
    }
    // The pattern is compared in lower case.
    pattern = pattern.toLowerCase(Locale.US);
    if (!pattern.contains("*")) {
      // Not a pattern, so just compare as usual...
      return hostName.equals(pattern);
    }
    // Only a single wildcard, as the leftmost label, is supported.
    if (pattern.startsWith("*.") && pattern.indexOf('*', /* start */ 1) == -1) {
      // hostName can't be shorter than the pattern.
      if (hostName.length() < pattern.length()) {
        return false;
      }
      // A bare "*." would otherwise match any single-label host.
      if ("*.".equals(pattern)) {
        // A single-component hostName shouldn't match a single asterisk
        return false;
      }
      String suffixPattern = pattern.substring(1);
      if (!hostName.endsWith(suffixPattern)) {
        return false;
      }

      // hostName should contain no dots between start and end.
      int suffixStartIndexInHostName = hostName.length() - suffixPattern.length();
      return suffixStartIndexInHostName <= 0
          || hostName.lastIndexOf('.', suffixStartIndexInHostName - 1) == -1;
    }

    return false;
  }

  /**
   * Only the first peer certificate is checked. SSLPeerUnverifiedException is an SSLException, so
   * an unverified peer returns false.
   */
  @Override public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      X509Certificate x509Certificate = (X509Certificate) certificates[0];
      return matchesHostname(host, x509Certificate);
    } catch (SSLException e) {
      return false;
    }
  }
}
