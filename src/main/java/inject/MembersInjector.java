/*
 * Declares a callback that injects members into a given instance of T.
 */
package inject;

public interface MembersInjector<T> {
    void injectMembers(T instance);
}
