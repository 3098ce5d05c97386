/*
 * A Firebase Provider that hands back its stored ComponentRegistrar. On every get it first passes
 * the registrar through ComponentRuntime._lambda$toProviders$1, then returns the same object.
 */
package unnamed;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

public final class RegistrarProvider implements Provider {

	public final ComponentRegistrar registrar;

	public RegistrarProvider(ComponentRegistrar registrar){
		this.registrar = registrar;
	}

	@Override
	public final Object get() {
		ComponentRegistrar obj = this.registrar;
		ComponentRuntime._lambda$toProviders$1(obj);
		return obj;
	}
}
