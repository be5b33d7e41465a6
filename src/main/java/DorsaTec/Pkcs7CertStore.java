/*
 * Loads PKCS#7 certificate bundles and serves single certificates out of them. load takes either a
 * file path (type 11) or the bytes themselves, strips PEM armour when the data starts with the
 * BEGIN marker, and passes the DER bytes to parseCertificates. parseCertificates appends every
 * certificate in the SignedData to the inherited certificates list, so load must run before
 * findCertificate. findCertificate picks one entry, fills a CertificateInfo, and records
 * selectedName and selectedHash. The static createSignedData and addCertificate build an outgoing
 * message and append raw certificate bytes to it.
 */
package DorsaTec;

import java.io.File;
import java.io.FileInputStream;

public class Pkcs7CertStore extends CertificateBase implements CertificateSource
{
    protected Pkcs7CertStore()
    {
    }
    
    /// <summary>
    /// Loads PKCS7 data (.p7b) from a file (type 11) or from the given bytes, PEM or DER encoded.
    /// </summary>
    /// <param name="type">Type of certificate source.</param>
    /// <param name="optionalAccessCred">Not used.</param>
    /// <param name="cert">File name or bytes containing PKCS7 with certificate(s).</param>
    @Override
    public void load(int type, byte[] cert, String optionalAccessCred)
    {
        // For type 11 the bytes are the file path as text. The file is read in 64 KiB chunks until
        // read stops returning a positive count, and its contents replace cert.
        if (type == 11)
        {
            File f = new File(CertUtil.toText(cert));
            if (!f.exists())
                throw new CertificateException(303, "Could not open file (" + f.getName() + ").");
            
            ByteArrayBuilder bb = new ByteArrayBuilder();
            
            byte[] bytes = new byte[65536];
            int n = 0;
            FileInputStream s = null;
            try
            {
				s = new FileInputStream(f);
	            while ((n = s.read(bytes)) > 0)
	            	bb.append(bytes, 0, n);
	            s.close();
            }
            catch (Exception e)
            {
				throw new CertificateException(305, "Could not read file (" + f.getName() + ").");
			}
            
            cert = bb.toByteArray();
        }
        
        byte[] begin = CertUtil.toBytes("-----BEGIN PKCS7-----");
        byte[] end = CertUtil.toBytes("-----END PKCS7-----");
        
        // The BEGIN marker must sit at offset 0 exactly; anything else, including leading
        // whitespace, is treated as DER.
        if (ByteArrayBuilder.regionMatches(begin, 0, cert, 0, begin.length))
        {
            // Cut begin and end markers and decode cert - it is PEM
            int pos = begin.length;
            // CR and LF bytes around the base64 body are skipped on both sides. For "-----BEGIN
            // PKCS7-----\r\nQUJD\r\n-----END PKCS7-----", pos lands on Q and pos2 on the final D,
            // so exactly QUJD is decoded.
            while (pos < cert.length && (cert[pos] == 0x0D || cert[pos] == 0x0A))
                pos++;
            
            int pos2 = ByteArrayBuilder.indexOf(cert, end);
            if (pos2 < 0)
                throw new CertificateException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
            
            pos2--;
            while (pos2 >= 0 && (cert[pos2] == 0x0D || cert[pos2] == 0x0A))
                pos2--;
            
            cert = CertUtil.decodeBase64(CertUtil.extract(cert, pos, (pos2 - pos + 1)));
        }
        
        parseCertificates(cert);
    }
    
    /// <summary>
    /// Finds a certificate by name or by its encoded bytes and returns certificate info.
    /// </summary>
    /// <param name="name">Name to search (use '*' to match any).</param>
    /// <returns>Certificate info.</returns>
    @Override
    public CertificateInfo findCertificate(String name, byte[] certData)
    {
        CertEntry cert = null;
        for (int pos = 0; pos < certificates.size(); pos++)
        {
            CertEntry item = certificates.get(pos);
            
            String cn = getCommonName(item.certificate);
            if (name.equals("*"))
                cert = item;
            else if (CertUtil.namesMatch(cn, name))
                cert = item;
            else if (cert == null && cn.toLowerCase().indexOf(name.toLowerCase()) > -1)
                cert = item;
            
            if (CertUtil.bytesEqual(certData, getEncoded(item.certificate)))
                cert = item;
        }
        
        CertificateInfo certInfo = new CertificateInfo();
        if (cert != null)
        {
        	selectedName = getCommonName(cert.certificate);
        	
            byte[] data = getEncoded(cert.certificate);
            
            certInfo.setEncoded(data);
            certInfo.setSerialNumber(getSerialNumber(cert.certificate));
            certInfo.setIssuer(getIssuer(cert.certificate));
            certInfo.setValidFrom(getValidFrom(cert.certificate));
            certInfo.setSubject(getSubject(cert.certificate));
            certInfo.setName(cert.name);
            certInfo.setSignatureAlgorithm(getSignatureAlgorithm(cert.certificate));
            certInfo.setVersion(getVersion(cert.certificate));
            certInfo.setPublicKeyAlgorithm(getPublicKeyAlgorithm(cert.certificate));
            certInfo.setKeyUsage(getKeyUsage(cert.certificate));
            certInfo.setCommonName(selectedName);
            // The thumbprints are MD5, SHA-1 and SHA-256 hex hashes of the same encoded
            // certificate bytes.
            certInfo.setMd5Thumbprint(HashUtil.hashHex("MD5", data));
            certInfo.setSha1Thumbprint(HashUtil.hashHex("SHA1", data));
            certInfo.setSha256Thumbprint(HashUtil.hashHex("SHA256", data));
            certInfo.setExtensions(getExtensions(cert.certificate));
            certInfo.setStoreName(cert.storeName);
            
            selectedHash = certInfo.getHash();
            
            return certInfo;
        }

        throw new CertificateException(272, "Cannot find specified certificate.");
    }

    /// <summary>
    ///     Parses specified bytes as PKCS7 structure (format) and adds the contained certificates.
    ///     If specified bytes does not contain a PKCS#7 data, the exception will be thrown.
    /// </summary>
    private void parseCertificates(byte[] bytes)
    {
        Pkcs7Message msg = new Pkcs7Message();
        msg.decode(bytes);
        if (!(msg.contentInfo.content instanceof SignedData))
            throw new CertificateException(271, "Blob is not a correct PKCS7 structure.");
        
        SignedData sd = (SignedData)msg.contentInfo.content;
        for (int n = 0; n < sd.certificateSet.size(); n++)
        {
            CertEntry item = new CertEntry();
            item.certificate = sd.certificateSet.get(n);
            item.name = getCommonName(item.certificate);
            certificates.add(item);
        }
    }
    
    /// <summary>
    ///     Creates the new PKCS#7 blob.
    /// </summary>
    public static Pkcs7Message createSignedData()
    {
        // Sets the content type identifiers of the outer message and of the encapsulated content,
        // the same setup addCertificate does when a message has no SignedData yet.
        Pkcs7Message msg = new Pkcs7Message();
        msg.contentInfo = new ContentInfo();
        SignedData sd = new SignedData();
        msg.contentInfo.content = sd;
        
        sd.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
        sd.encapsulatedContent.contentType.setOptional(false);
        sd.encapsulatedContent.content.setOptional(false);
        msg.contentType.oid = "1.2.840.113549.1.7.2";
        
        return msg;
    }
    
    /// <summary>
    ///     Adds the certificate.
    /// </summary>
    /// <param name="msg">The PKCS#7 message.</param>
    /// <param name="certBytes">The certificate bytes.</param>
    public static void addCertificate(Pkcs7Message msg, byte[] certBytes)
    {
        // Creates the ContentInfo and SignedData when missing. If the content is some other type,
        // the cast throws a ClassCastException. The certificate bytes are stored as they are
        // without being parsed.
        if (msg.contentInfo == null)
            msg.contentInfo = new ContentInfo();            
        
        SignedData sd = (SignedData)msg.contentInfo.content;
        if (sd == null)
        {
            sd = new SignedData();
            msg.contentInfo.content = sd;
            
            sd.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
            sd.encapsulatedContent.contentType.setOptional(false);
            sd.encapsulatedContent.content.setOptional(false);
            msg.contentType.oid = "1.2.840.113549.1.7.2";
        }
        CertificateRecord rec = new CertificateRecord();
        EncodedBytes eb = new EncodedBytes();
        eb.setValue(certBytes);
        rec.encoded = eb;
        sd.certificateSet.add(rec);
    }
}
