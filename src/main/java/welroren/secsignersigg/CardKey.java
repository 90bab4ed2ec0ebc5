package welroren.secsignersigg;

/**
 * A key of a card, as held by KeyPairHolder.
 */
public interface CardKey
{
}
