/*
 * Binds views, intent extras and click handlers into a receiver object by reflection over
 * annotations. apply stores the context, receiver and root view in instance fields, then walks the
 * receiver's class and each superclass, filling FindId, Find and Extra fields and attaching
 * listeners for Click and Clicks methods. The one-argument lookups and the click helpers read
 * those stored fields, so apply must run before them. The debug flag is static and shared by every
 * instance.
 */
package ra.genius.query.finder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.Find;
import ra.genius.query.finder.annotation.FindId;

@SuppressWarnings("unchecked")
public class GQuery {

	private static final String TAG = "GQuery";
	/**
	 * Static, so setDebug switches logging for every GQuery at once; it gates only the Log calls.
	 */
	private static boolean DEBUG = false;
	
	public static void setDebug(boolean enable) {
		DEBUG = enable;
	}
	
	public static GQuery create() {
		return new GQuery();
	}

	private Context _context;
	private View _view;
	private Object _receiver;
	
	public void apply(Context context, Object receiver, View view) {
		_context = context;
		_receiver = receiver;
		_view = view;
		
		if (DEBUG) {
			Log.v(TAG, "[apply]");
			Log.v(TAG, "receiver : "+_receiver);
			Log.v(TAG, "view : "+_view);
		}
		
		applyAnnotationField();
	}
	
	public View view(int viewId) {
		return view(viewId, _view);
	}
	
	public View view(int viewId, View parentView) {
		return parentView.findViewById(viewId);
	}
	
	/**
	 * The cast is unchecked: T is inferred at the call site, so a wrong target type fails there
	 * with ClassCastException, not here.
	 */
	public <T> T find(int viewId) {
		return find(viewId, _view);
	}

	public <T> T find(int viewId, View parentView) {
		return (T)parentView.findViewById(viewId);
	}

	/**
	 * Each id's resource entry name becomes the handler name, so the id R.id.save looks for a
	 * method save(View) on the receiver.
	 */
	public void click(int ...viewIds) {
		for (int i=0; i<viewIds.length; i++) {
			int viewId = viewIds[i];
			String targetName = _context.getResources().getResourceEntryName(viewId);
			click(viewId, targetName);
		}
	}

	public void click(int viewId, String methodName) {
		Class<?> clazz = _receiver.getClass();
		String currentMethodName = methodName;
		// Starting from the receiver's runtime class, each class upward is asked for a declared
		// method of that name taking one View. A match re-sets the listener on the same view, so a
		// later superclass match replaces an earlier one. The first class lacking the method
		// throws, which is printed and ends the walk.
		do {
			try {
				Method declaredMethod = clazz.getDeclaredMethod(currentMethodName, View.class);
				attachClickListener(viewId, declaredMethod);
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} while (clazz != null);
	}

	private void applyAnnotationField() {
		Class<?> clazz = _receiver.getClass();
		// getDeclaredFields and getDeclaredMethods skip inherited members, so the loop climbs
		// superclasses to reach them; private members are opened with setAccessible.
		do {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				Annotation[] annotations = field.getDeclaredAnnotations();
		
				for (Annotation annotation : annotations) {
					// Each annotation has its own try, so a failing field is skipped, logged only
					// when debugging, and the rest still bind.
					try {
						if (annotation instanceof FindId) {
							FindId findId = (FindId) annotation;
							int id = findId.value();
							field.setAccessible(true);
							field.set(_receiver, _view.findViewById(id));
							
							if (DEBUG) {
								Log.v(TAG, "[FindId] "+field.getName()+" - "+id);
							}
						} else if (annotation instanceof Find) {
							String packageName = _context.getPackageName();
							// The field name itself is used as the id name; getIdentifier returns
							// 0 when no such id exists.
							int id = _context.getResources().getIdentifier(field.getName(), "id", packageName);
							field.setAccessible(true);
							field.set(_receiver, _view.findViewById(id));
		
							if (DEBUG) {
								Log.v(TAG, "[Find] "+field.getName()+" - "+id);
							}
						} else if (annotation instanceof Extra) {
							// Only an Activity receiver has its extras read; for other receivers
							// the field is left unchanged. A missing key stores null, and an
							// intent without extras makes bundle null, so the get throws and is
							// caught.
							if (_receiver instanceof Activity) {
								String name = ((Extra)annotation).value();
								Activity activity = (Activity)_receiver;
								Intent intent = activity.getIntent();
								Bundle bundle = intent.getExtras();
								field.setAccessible(true);
								field.set(_receiver, bundle.get(name));
		
								if (DEBUG) {
									Log.v(TAG, "[Extra] "+field.getName()+" - "+name);
								}
							}
						}
					} catch (Exception e) {
						if (DEBUG) {
							Log.e(TAG, "[Error] "+field.getName()+" in "+_view+" <= "+e.getMessage());
						}
					}
				}
			}

			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				Annotation[] annotations = method.getDeclaredAnnotations();

				for (Annotation annotation : annotations) {
					try {
						// The listener is attached whatever the method's parameters are; the
						// signature is checked only when a click happens.
						if (annotation instanceof Click) {
							int id = ((Click)annotation).value();
							attachClickListener(id, method);

							if (DEBUG) {
								Log.v(TAG, "[Click] "+method.getName()+" - "+id);
							}
						} else if (annotation instanceof Clicks) {
							int[] ids = ((Clicks)annotation).value();
							for (int j=0; j<ids.length; j++) {
								int id = ids[j];
								attachClickListener(id, method);
							}

							if (DEBUG) {
								Log.v(TAG, "[Clicks] "+method.getName()+" - "+ids.toString());
							}
						}
					} catch (Exception e) {
						if (DEBUG) {
							Log.e(TAG, "[Error] "+method.getName()+" in "+_view+" <= "+e.getMessage());
						}
					}
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
	}

	private void attachClickListener(int viewId, final Method method) {
		// The id is searched under the stored root view; an id not found there gives null and this
		// line throws, which the callers catch.
		this._view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Class<?>[] parameters = method.getParameterTypes();
					// Only a method taking exactly one View is invoked; any other signature makes
					// the click do nothing.
					if (parameters.length == 1 && parameters[0] == View.class) {
						method.setAccessible(true);
						method.invoke(_receiver, v);
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (DEBUG) {
						Log.e(TAG, "[Error] "+method.getName()+" in "+_view+" <= "+e.getMessage());
					}
				}
			}
		});
	}

}
