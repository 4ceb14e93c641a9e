package app.registry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.google.firebase.inject.Provider;

/**
 * Registry that associates a Class with an object provider for that type.
 */
public class TypeRegistry {
    private final Map entries;

    /**
     * Create an object registry from a set of registrations.
     */
    public TypeRegistry(Set registrations) {
        // Each registration's type is the key. A later duplicate type replaces an earlier one, in
        // the Set's iteration order. A null Set throws.
        entries = new HashMap();
        for (Iterator i1 = registrations.iterator(); i1.hasNext();) {
            Registration registration = (Registration) i1.next();
            entries.put(registration.getType(), registration.getProvider());
        }
    }

    /**
     * A single {@link Class} to provider registration.
     */
    public static class Registration {
        private final Class type;
        private final Provider provider;

        public Registration(Class type, Provider provider) {
            this.type = type;
            this.provider = provider;
        }

        final Provider getProvider() {
            return provider;
        }

        final Class getType() {
            return type;
        }
    }
}
