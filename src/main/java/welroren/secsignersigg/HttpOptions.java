package welroren.secsignersigg;

/**
 * Further options of an HTTP request; none are defined.
 */
public class HttpOptions {
}
