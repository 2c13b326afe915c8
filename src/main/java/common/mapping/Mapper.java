/*
 * Declares a generic mapper type over two type parameters, with no methods.
 */
package common.mapping;

public interface Mapper<F, A> {
}
