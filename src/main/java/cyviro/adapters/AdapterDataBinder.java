/*
 * Abstract base for binding a holder to a view, plus a lookup that casts findViewById's result to
 * whatever type the caller expects.
 */
package cyviro.adapters;

import android.view.View;

public abstract class AdapterDataBinder<T> {

	public abstract void bind(T holder,View view);
	
	public abstract void bind(T holder,View view,int position);
	
	public <T> T findViewToDatabind(View view, int id) {
		
		T btn = (T)view.findViewById(id); 
		return btn;
		
	}
	
}
