package f.f.d.g0;

import android.os.Trace;

import com.google.firebase.components.ComponentRegistrar;

import f.f.d.r.m;
import f.f.d.r.o;
import f.f.d.r.q;
import f.f.d.r.r;

import java.util.ArrayList;
import java.util.List;

public class b_2 implements r {

    /**
     * The finally ends the trace section even when the factory throws, so begin and end stay
     * paired on the calling thread.
     */
    public static Object b(String sectionName, m<?> actual, o container) {
        try {
            Trace.beginSection(sectionName);
            return actual.f_4.a(container);
        } finally {
            Trace.endSection();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<m<?>> a(ComponentRegistrar original) {
        List<m<?>> components = new ArrayList<>();
        for (m<?> component : original.getComponents()) {
            m<?> actualComponent = component;
            String sectionName = component.a;
            // Components without a name keep their own factory and are added unchanged.
            if (sectionName != null) {
                // Wrap the factory so that creating the component is recorded as a trace section
                q factory = (container) -> b(sectionName, actualComponent, container);
                // Every field except the factory is passed through as is, and the output list
                // keeps the input order.
                component = new m(
                    actualComponent.a,
                    actualComponent.b,
                    actualComponent.c,
                    actualComponent.d,
                    actualComponent.e,
                    factory,
                    actualComponent.g
                );
            }
            components.add(component);
        }
        return components;
    }
}
