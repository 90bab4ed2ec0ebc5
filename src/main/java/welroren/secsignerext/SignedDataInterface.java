package welroren.secsignerext;

/**
 * Marks a reader of CMS signed data.
 */
public interface SignedDataInterface
{
}
