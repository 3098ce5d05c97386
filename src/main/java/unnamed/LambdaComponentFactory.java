/*
 * Wraps one object as a Firebase component factory. Each create call first passes that object and
 * the container to Component._lambda$of$0, then returns the object.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/** {@link com.google.firebase.components.ComponentFactory} that always returns the same instance. */
public final class LambdaComponentFactory implements ComponentFactory {
  public final Object value;

  public LambdaComponentFactory(Object obj) {
    this.value = obj;
  }

  @Override
  public final Object create(ComponentContainer componentContainer) {
    Object value = this.value;
    Component._lambda$of$0(value, componentContainer);
    return value;
  }
}
