package welroren.secsignerext;

import java.util.Random;

/**
 * The source of random numbers of an HTTP transport.
 */
public class RandomSource
{
  private Random random;

  public RandomSource(Random random)
  {
    this.random = random;
  }
}
