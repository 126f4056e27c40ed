/*
 * Resolves an object to a typed component. A Component is cast directly, a ComponentHolder is
 * unwrapped recursively through getComponent, and anything else raises IllegalStateException
 * naming its class.
 */
package component;

import injection.Component;
import injection.ComponentHolder;

public final class ComponentUtil {
  public static <T> T unwrap(Object component, Class<T> expected) {
    if (component instanceof Component) {
      // The cast throws ClassCastException if the Component is not of the expected type.
      return expected.cast(component);
    }

    if (component instanceof ComponentHolder) {
      return unwrap(((ComponentHolder) component).getComponent(), expected);
    }

    // A null argument fails both instanceof checks and then throws NullPointerException from
    // getClass here, not IllegalStateException.
    throw new IllegalStateException(
        String.format("Given component holder %s does not implement %s or %s",
        component.getClass(),
        Component.class,
        ComponentHolder.class));
  }
}
