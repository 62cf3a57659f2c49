/*
 * Holds the package-qualified name of a custom C2D_MESSAGE permission as a constant.
 */
package es.av.quizPlatform.guessPlayer19.activity;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "es.av.quizPlatform.guessPlayer19.activity.permission.C2D_MESSAGE";
  }
}
