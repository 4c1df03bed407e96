/*
 * Declares a single boolean check, isAtEdge, for implementors to answer.
 */
package JavaClasses;

public interface ScrollEdgeCheck {
    boolean isAtEdge();
}
