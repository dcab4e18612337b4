package base;

/**
 * Common superclass of the app's lazily created singletons; it adds no members.
 */
public abstract class BaseSingleton {
}
