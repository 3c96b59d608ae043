package com.raltafen.surattextile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric filters list adapters synchronously; on a device Filter works on its own thread and
 * publishes on the next main-loop turn, which the search screens' item clicks depend on. This
 * lets the platform's own Filter run.
 */
@Implements(Filter.class)
public class AdminRealFilterShadow {
	@RealObject
	Filter real;

	@Implementation
	protected void filter(CharSequence constraint, Filter.FilterListener listener) {
		reflector(FilterReflector.class, real).filter(constraint, listener);
	}

	@ForType(Filter.class)
	interface FilterReflector {
		@Direct
		void filter(CharSequence constraint, Filter.FilterListener listener);
	}
}
