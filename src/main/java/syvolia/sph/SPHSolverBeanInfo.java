package syvolia.sph;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The solver's properties as the bean editor sees them: its settings and their descriptions. The
 * time is the simulation's state, set through the scene, not a setting.
 */
public class SPHSolverBeanInfo extends SimpleBeanInfo {
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		final List<PropertyDescriptor> list = new ArrayList<>();
		try {
			for (final PropertyDescriptor pd : Introspector
					.getBeanInfo(SPHSolver.class, Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors()) {
				if (!pd.getName().equals("time")) {
					list.add(pd);
				}
			}
		} catch (final IntrospectionException e) {
			return null;
		}
		return list.toArray(new PropertyDescriptor[0]);
	}
}
