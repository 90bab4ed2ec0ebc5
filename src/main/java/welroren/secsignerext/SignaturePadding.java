package welroren.secsignerext;

/** The padding scheme of an RSA certificate signature, with its date limits. */
public abstract class SignaturePadding extends SignatureVerifier {
}
