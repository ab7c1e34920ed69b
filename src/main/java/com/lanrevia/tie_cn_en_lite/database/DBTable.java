/*
 * Maps model classes to SQLite tables by reflection, and every query and write goes through
 * DBHelper's single database. find turns each cursor row into a DataBundle of column texts and
 * builds the model with its no-argument constructor. It fills the Id fields, calls
 * onPrimaryKeysUpdate, fills the other fields, and then calls onFieldsUpdate, so the hooks can
 * count on the fields of the earlier pass being set. commit writes an object back, updating its
 * row or inserting one. delete removes rows by their Id values.
 */
package com.lanrevia.tie_cn_en_lite.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the models: a class maps to the table its Annotation.Table names, and each field marked
 * Annotation.Id or Annotation.Field to a column (the annotation's value, else the field's name).
 * A field whose type is another model holds that model's row, stored by its id.
 */
public abstract class DBTable implements Serializable {
	private static final long serialVersionUID = 2716452013517403165L;

	/**
	 * Called with the row's values after the Id fields are filled from the database.
	 */
	public abstract void onPrimaryKeysUpdate(DataBundle bundle);

	/**
	 * Called with the row's values after all mapped fields are filled from the database.
	 */
	public abstract void onFieldsUpdate(DataBundle bundle);

	public static <T extends DBTable> ArrayList<T> findAll(Class<T> table) {
		return find(table, null, null, null, 0);
	}

	public static <T extends DBTable> ArrayList<T> findWithCondition(Class<T> table, String condition) {
		return find(table, condition, null, null, 0);
	}

	public static <T extends DBTable> ArrayList<T> findWithCondition(Class<T> table, String condition, int limit) {
		return find(table, condition, null, null, limit);
	}

	/**
	 * Deletes the rows whose Id columns, in the order the class declares them, hold the given
	 * values.
	 */
	public static void delete(Class<? extends DBTable> table, Object... ids) {
		// Example: delete(FavoriteData.class, 5) matches on the single Id field, id, and gives the
		// clause "`id` = ?" with the args {"5"}. Passing fewer values than there are Id fields
		// matches only the leading Id columns.
		String where = "";
		String[] args = new String[ids.length];
		ArrayList<Field> idFields = idFields(table);
		for (int i = 0; i < ids.length; i++) {
			where += (i > 0 ? " AND " : "") + column(idFields.get(i)) + " = ?";
			args[i] = String.valueOf(ids[i]);
		}
		getDatabase().delete(tableName(table), where, args);
	}

	/**
	 * Updates the row that the Id fields name, or inserts a new one when there is none; an Id left
	 * null is given by the database, and set back on this object.
	 */
	public void commit() {
		// Example: a new FavoriteData with id null, name "Trip" and order 0 leaves id out of the
		// values, is inserted, and gets the new row id. A group loaded with id 3 builds the clause
		// "`id` = ?" with the args {"3"}, so its row is updated.
		ContentValues values = new ContentValues();
		String where = "";
		ArrayList<String> args = new ArrayList<String>();
		Field newId = null;
		try {
			for (Field field : fields(getClass())) {
				Object value = field.get(this);
				// A reference to another model is stored as that model's first Id value, and fill
				// turns it back into an object.
				if (value instanceof DBTable) {
					value = ((DBTable) value).getIdValue();
				}
				String text = (value == null) ? null : String.valueOf(value);
				if (field.isAnnotationPresent(Annotation.Id.class)) {
					// A null Id is left out of both the values and the clause, so the database
					// assigns the key. Only the last null Id field is remembered for the
					// write-back.
					if (value == null) {
						newId = field;
						continue;
					}
					where += (args.isEmpty() ? "" : " AND ") + column(field) + " = ?";
					args.add(text);
				}
				values.put(column(field), text);
			}
			SQLiteDatabase db = getDatabase();
			// The || short-circuits: when an Id is missing, the update is never tried. When an
			// update matches no row, the values, Id columns included, are inserted as a new row.
			if (newId != null || db.update(tableName(getClass()), values, where, args.toArray(new String[0])) == 0) {
				long rowId = db.insert(tableName(getClass()), null, values);
				if (newId != null) {
					// The row id is narrowed to int, because the Id fields of the models are
					// Integer.
					newId.set(this, (int) rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows of a table that meet a condition with its values as parameters, in the given order and
	 * up to limit rows (0 for all).
	 */
	protected static <T extends DBTable> ArrayList<T> find(Class<T> table, String condition, String[] args,
			String orderBy, int limit) {
		ArrayList<T> list = new ArrayList<T>();
		// A limit of 0 sends no LIMIT clause. The cursor is closed in finally, even when building
		// a model throws.
		Cursor cursor = getDatabase().query(tableName(table), null, condition, args, null, null, orderBy,
				limit > 0 ? String.valueOf(limit) : null);
		try {
			while (cursor.moveToNext()) {
				DataBundle bundle = new DataBundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as text, and fill converts it again for each field.
					bundle.put(cursor.getColumnName(i), cursor.getString(i));
				}
				// The model needs a constructor without arguments; each model declares a public
				// one.
				T item = table.getDeclaredConstructor().newInstance();
				((DBTable) item).fill(bundle, true);
				item.onPrimaryKeysUpdate(bundle);
				((DBTable) item).fill(bundle, false);
				item.onFieldsUpdate(bundle);
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private void fill(DataBundle bundle, boolean ids) throws IllegalAccessException {
		for (Field field : fields(getClass())) {
			// Each call handles only one kind: the Id fields when ids is true, all the other
			// mapped fields otherwise.
			if (field.isAnnotationPresent(Annotation.Id.class) != ids) {
				continue;
			}
			String name = columnName(field);
			String value = bundle.get(name);
			// A column missing from the row, or NULL in it, sets the field to null.
			if (value == null) {
				field.set(this, null);
			} else if (DBTable.class.isAssignableFrom(field.getType())) {
				@SuppressWarnings("unchecked")
				Class<? extends DBTable> model = (Class<? extends DBTable>) field.getType();
				// The referenced row is looked up by the first Id column of its model, at most one
				// row, with one query for each field of each loaded row. When no row matches, the
				// field is set to null.
				ArrayList<? extends DBTable> rows = find(model, column(idFields(model).get(0)) + " = ?",
						new String[] { value }, null, 1);
				field.set(this, rows.isEmpty() ? null : rows.get(0));
			} else if (field.getType() == Integer.class || field.getType() == int.class) {
				// Integer and int fields take the bundle's getInt of the column. Any other field
				// type gets the column text unchanged.
				field.set(this, bundle.getInt(name));
			} else {
				field.set(this, value);
			}
		}
	}

	/**
	 * Only the first Id field counts, so a reference to a model with several Id fields stores just
	 * one of them.
	 */
	private Object getIdValue() throws IllegalAccessException {
		return idFields(getClass()).get(0).get(this);
	}

	private static SQLiteDatabase getDatabase() {
		return DBHelper.getInstance().getDatabase();
	}

	private static String tableName(Class<?> table) {
		// The class must carry Annotation.Table, or getAnnotation returns null here.
		String name = table.getAnnotation(Annotation.Table.class).value();
		return name.equals("") ? table.getSimpleName() : name;
	}

	/**
	 * The column of a mapped field: its annotation's value, else the field's name.
	 */
	private static String columnName(Field field) {
		// When a field carries both annotations, the value of Id wins.
		String name = field.isAnnotationPresent(Annotation.Id.class) ? field.getAnnotation(Annotation.Id.class).value()
				: field.getAnnotation(Annotation.Field.class).value();
		return name.equals("") ? field.getName() : name;
	}

	/**
	 * The column quoted with backticks, as the models' conditions quote it.
	 */
	private static String column(Field field) {
		return "`" + columnName(field) + "`";
	}

	/**
	 * The mapped fields in the order the class declares them.
	 */
	private static ArrayList<Field> fields(Class<?> table) {
		ArrayList<Field> fields = new ArrayList<Field>();
		// Only the fields the class itself declares are seen, not inherited ones. setAccessible
		// lets get and set reach the private model fields.
		for (Field field : table.getDeclaredFields()) {
			if (field.isAnnotationPresent(Annotation.Id.class) || field.isAnnotationPresent(Annotation.Field.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * The Id fields are taken from fields in the same sequence, which delete pairs with its ids
	 * and getIdValue reads first.
	 */
	private static ArrayList<Field> idFields(Class<?> table) {
		ArrayList<Field> ids = new ArrayList<Field>();
		for (Field field : fields(table)) {
			if (field.isAnnotationPresent(Annotation.Id.class)) {
				ids.add(field);
			}
		}
		return ids;
	}
}
