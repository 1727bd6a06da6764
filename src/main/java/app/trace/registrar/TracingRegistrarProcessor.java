/*
 * Rewrites a Firebase component registrar's list so that creating each named component runs inside
 * an android.os.Trace section named after it. processRegistrar builds the new list, and the
 * factory it installs calls createTraced. createTraced opens the section, runs the component's own
 * factory against the same container and closes the section, so the traced component produces what
 * the original would.
 */
package app.trace.registrar;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingRegistrarProcessor implements ComponentRegistrarProcessor {

    /**
     * The finally ends the trace section even when the factory throws, so begin and end stay
     * paired on the calling thread.
     */
    public static Object createTraced(String sectionName, Component<?> actual, ComponentContainer container) {
        try {
            Trace.beginSection(sectionName);
            return actual.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar original) {
        List<Component<?>> components = new ArrayList<>();
        for (Component<?> component : original.getComponents()) {
            Component<?> actualComponent = component;
            String sectionName = component.getName();
            // Components without a name keep their own factory and are added unchanged.
            if (sectionName != null) {
                // Wrap the factory so that creating the component is recorded as a trace section
                ComponentFactory factory = (container) -> createTraced(sectionName, actualComponent, container);
                // Every field except the factory is passed through as is, and the output list
                // keeps the input order.
                component = ((Component) actualComponent).withFactory(factory);
            }
            components.add(component);
        }
        return components;
    }
}
