/*
 * Carries the permitted and excluded subtree lists of a name constraints extension and converts
 * them to and from an ASN.1 SEQUENCE. Each list is an optional part of the SEQUENCE, and a null
 * field means that part is absent. setValue fills the fields from context tag 0 (permitted) and
 * tag 1 (excluded), and getValue writes them back under the same tags, so a decoded value encodes
 * to the same structure.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.GeneralSubtree;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

public class NameConstraints extends X509BasicExtension {

	/**
	 * Null means the part is absent; an empty array is still encoded, as an empty SEQUENCE.
	 */
	private GeneralSubtree[] permittedSubtrees;
	private GeneralSubtree[] excludedSubtrees;

	public final static ObjectID oid = new ObjectID("2.5.29.30",
			"NameConstraints");

	/**
	 * 합성하기
	 */
	@Override
	public com.normerio.hsjpki.pki.asn1.ASN1 getValue()
			throws X509ExtensionException {

		SEQUENCE asn, tmp;

		asn = new SEQUENCE();
		try {
			if (permittedSubtrees != null) {
				tmp = new SEQUENCE(permittedSubtrees);
				// Permitted subtrees go under context tag 0 and excluded under tag 1, and
				// setValue reads the same tags.
				asn.addComponent(new ConSpec(0, tmp));
			}
			if (excludedSubtrees != null) {
				tmp = new SEQUENCE(excludedSubtrees);
				asn.addComponent(new ConSpec(1, tmp));
			}
		} catch (ASN1Exception e) {
			// Wraps ASN1Exception so callers only handle X509ExtensionException; the message is
			// the original exception's toString.
			throw new X509ExtensionException(e.toString());
		}

		return asn;
	}

	/**
	 * 분해하기
	 */
	@Override
	public void setValue(com.normerio.hsjpki.pki.asn1.ASN1 asn)
			throws X509ExtensionException {

		ConSpec cs;
		ASN1 asn2;

		try {
			// Every component is cast to ConSpec, and any failure, including a ClassCastException
			// or a bad subtree, is turned into X509ExtensionException by the broad catch below.
			// Components with tags other than 0 or 1 are skipped. A field is only overwritten when
			// its tag is present, so a list that is not in the input keeps whatever it held
			// before.
			for (int i = 0; i < asn.countComponents(); i++) {
				cs = (ConSpec) asn.getComponent(i);
				switch (cs.getTag().getTagNumber()) {
				case 0:
					asn2 = (ASN1) cs.getValue();
					permittedSubtrees = (GeneralSubtree[]) SEQUENCE
							.decodeArray(asn2, GeneralSubtree.class);
					break;
				case 1:
					asn2 = (ASN1) cs.getValue();
					excludedSubtrees = (GeneralSubtree[]) SEQUENCE
							.decodeArray(asn2, GeneralSubtree.class);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			throw new X509ExtensionException(e.toString());
		}
	}

	public int hashCode() {
		return oid.hashCode();
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	public void setPermittedSubtrees(GeneralSubtree[] permittedSubtrees) {
		this.permittedSubtrees = permittedSubtrees;
	}

	public void setExcludedSubtrees(GeneralSubtree[] excludedSubtrees) {
		this.excludedSubtrees = excludedSubtrees;
	}

	public GeneralSubtree[] getPermittedSubtrees() {
		return permittedSubtrees;
	}

	public GeneralSubtree[] getExcludedSubtrees() {
		return excludedSubtrees;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (permittedSubtrees != null) {
			sb.append("허용된 서브트리:\n    ");
			for (int i = 0; i < permittedSubtrees.length; i++) {
				sb.append("(");
				sb.append(String.valueOf(i + 1) + ") ");
				sb.append(permittedSubtrees[i]);
				sb.append("\n    ");
			}
		}
		if (excludedSubtrees != null) {
			sb.append("제외된 서브트리:\n    ");
			for (int i = 0; i < excludedSubtrees.length; i++) {
				sb.append("(");
				sb.append(String.valueOf(i + 1) + ") ");
				sb.append(excludedSubtrees[i]);
				sb.append("\n    ");
			}
		}

		// Removes the last "\n    " (five characters). For example, two permitted subtrees a and b
		// give "허용된 서브트리:\n    (1) a\n    (2) b".
		if (sb.length() > 0)
			sb.setLength(sb.length() - 5);

		return sb.toString();
	}

}
