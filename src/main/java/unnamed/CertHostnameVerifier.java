/*
 * Decides whether a peer's X.509 certificate belongs to the host name used for a TLS connection.
 * verify takes the first peer certificate from the session and passes it to verifyCertificate.
 * verifyCertificate sends literal IP addresses to verifyIpAddress and every other name to
 * verifyDnsName. Both paths read the certificate's subject alternative names through
 * getSubjectAltNames. The DNS path falls back to the subject's common name only when no dNSName
 * entry exists, and compares names through matchDnsName, which allows one leading wildcard label.
 */
package unnamed;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public final class CertHostnameVerifier implements HostnameVerifier {

    public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

    public static final Pattern IP_ADDRESS_PATTERN =
            Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * Returns, in certificate order, the value of every subject alternative name whose type tag
     * equals type; each entry is a list of type then value. Entries that are null, shorter than
     * two elements, untyped or valueless are skipped. A certificate without the extension, or one
     * that fails to parse, yields an empty list rather than an exception.
     */
    public static List<String> getSubjectAltNames(
            X509Certificate certificate, int type) {
        List<String> result = new ArrayList<String>();
        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> subjectAltName : subjectAltNames) {
                if (subjectAltName == null || subjectAltName.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) subjectAltName.get(0);
                if (altNameType == null) {
                    continue;
                }
                if (altNameType == type) {
                    String altName = (String) subjectAltName.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    public static boolean isIpAddress(String hostname) {
        return IP_ADDRESS_PATTERN.matcher(hostname).matches();
    }

    public boolean verifyCertificate(String certName, X509Certificate certificate) {
        return isIpAddress(certName)
                ? verifyIpAddress(certName, certificate)
                : verifyDnsName(certName, certificate);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Only the first peer certificate, the peer's own, is checked; an SSLException while
        // reading the peer certificates, such as an unverified peer, counts as a mismatch.
        try {
            return verifyCertificate(
                    hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public final boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        // 7 = iPAddress entry of the subject alternative names
        List<String> subjectAltNames = getSubjectAltNames(certificate, 7);
        for (int i = 0, size = subjectAltNames.size(); i < size; ++i) {
            String subjectAltName = subjectAltNames.get(i);
            // The comparison is textual apart from case, so differently written forms of one
            // address, such as compressed and expanded IPv6, do not match.
            if (ipAddress.equalsIgnoreCase(subjectAltName)) {
                return true;
            }
        }
        return false;
    }

    public final boolean verifyDnsName(String hostName, X509Certificate certificate) {
        // Lower-cased with Locale.US so the result does not depend on the device locale;
        // matchDnsName lower-cases only the pattern and relies on this.
        hostName = hostName.toLowerCase(Locale.US);
        boolean hasDns = false;
        // 2 = dNSName entry of the subject alternative names
        List<String> subjectAltNames = getSubjectAltNames(certificate, 2);
        for (int i = 0, size = subjectAltNames.size(); i < size; ++i) {
            // Set as soon as any dNSName entry exists, so the common-name fallback below is
            // skipped even when none of those entries match.
            hasDns = true;
            if (matchDnsName(hostName, subjectAltNames.get(i))) {
                return true;
            }
        }

        if (!hasDns) {
            X500Principal subjectDn = certificate.getSubjectX500Principal();
            DistinguishedNameParser dn = new DistinguishedNameParser(subjectDn);
            String subjectName = dn.findMostSpecific("cn");
            if (subjectName != null) {
                return matchDnsName(hostName, subjectName);
            }
        }
        return false;
    }

    public final boolean matchDnsName(String hostName, String pattern) {
        // Empty names, a leading dot and a trailing double dot are rejected on either side before
        // any comparison.
        if (hostName == null || hostName.length() == 0
                || hostName.startsWith(".") || hostName.endsWith("..")) {
            return false;
        }
        if (pattern == null || pattern.length() == 0
                || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // Appending a trailing dot to both sides makes "example.com" and "example.com." compare as
        // equal.
        if (!hostName.endsWith(".")) {
            hostName += '.';
        }
        if (!pattern.endsWith(".")) {
            pattern += '.';
        }
        pattern = pattern.toLowerCase(Locale.US);

        if (!pattern.contains("*")) {

            return hostName.equals(pattern);
        }

        // Only a single wildcard forming the whole first label is accepted: "*.example.com"
        // passes, while "f*.example.com" and "*.*.com" are rejected.
        if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
            return false;
        }

        if (hostName.length() < pattern.length()) {
            return false;
        }

        // A bare "*" becomes "*." once the dot is appended and would otherwise match every
        // single-label name.
        if ("*.".equals(pattern)) {
            return false;
        }

        String suffix = pattern.substring(1);
        if (!hostName.endsWith(suffix)) {
            return false;
        }

        // The wildcard must cover exactly one label. For host "a.example.com." and suffix
        // ".example.com.", the suffix starts at index 1 and no dot precedes it, so the names
        // match. For "b.a.example.com.", the suffix starts at 3 and a dot sits at index 1, so they
        // do not.
        int suffixStartIndexInHostName = hostName.length() - suffix.length();
        if (suffixStartIndexInHostName > 0
                && hostName.lastIndexOf('.', suffixStartIndexInHostName - 1) != -1) {
            return false;
        }

        return true;
    }

}
