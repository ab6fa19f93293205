// Stand-in for the missing murlen.util.fscriptME library: a small interpreter for the FScript
// language, written from its callers and the language's public documentation.
package murlen.util.fscriptME;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Runs a script of the FScript language. One statement per line (or per ';'); '#' and '//' start
 * a comment. Statements: "int|double|string name [= expr], ..." declares the script's own locals;
 * "name = expr" and "name[i] = expr" assign; "if c / elseif c / else / endif"; "while c /
 * endwhile"; "return [expr]"; and a bare expression. Operators, loosest first: || && , == != ,
 * &lt; &gt; &lt;= &gt;= , + - , * / % , unary ! -. Values are Integer, Double and String; Integer
 * and Double mix, + joins strings, comparisons and logic give Integer 1 or 0. Keywords and locals
 * ignore case and names may hold dots. Every other name goes to getVar/setVar (name[i] with the
 * index), and every call f(a, b) or alias.fn(a) to callFunction with the whole name.
 */
public class FScript {
	private static final int NUM = 0, STR = 1, NAME = 2, OP = 3, EOL = 4, EOF = 5;
	private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "!="}, {"<", ">", "<=", ">="}, {"+", "-"}, {"*", "/", "%"}};
	private static final String OPS2 = " == != <= >= && || ", OPS1 = "+-*/%<>=!()[],";
	private static final String ENDS = " ELSEIF ELSE ENDIF ENDWHILE ", IF_ENDS = " ELSEIF ELSE ENDIF ";

	private final StringBuffer m_code = new StringBuffer();

	/** Drops the code added so far. */
	public void reset() {
		m_code.setLength(0);
	}

	/** Adds script text, which may hold many lines. */
	public void addLines(String lines) {
		m_code.append(lines).append('\n');
	}

	/**
	 * Checks and runs the code added since reset(). Returns the value given to return or exit(),
	 * else the value of the last statement if it was a bare expression, else null. Each run keeps
	 * its own state, so a script may start another one from a Java call.
	 */
	public Object runCode() throws FSException {
		return new Run(m_code.toString()).exec();
	}

	/** Ends the running script at once, even from inside a Java call it made; runCode() returns value. */
	public void exit(Object value) {
		throw new Stop(this, value);
	}

	/** Reads a name the script did not declare. */
	protected Object getVar(String name) throws FSException {
		return getVar(name, null);
	}

	/** Reads name[param]. */
	protected Object getVar(String name, Object param) throws FSException {
		throw new FSException("Unknown variable " + name);
	}

	/** Writes a name the script did not declare. */
	protected void setVar(String name, Object value) throws FSException {
		setVar(name, null, value);
	}

	/** Writes name[param]. */
	protected void setVar(String name, Object param, Object value) throws FSException {
		throw new FSException("Unknown variable " + name);
	}

	/** Runs the function f of f(...) or alias.fn of alias.fn(...). */
	protected Object callFunction(String name, Vector params) throws FSException {
		throw new FSException("Unknown function " + name);
	}

	/** Carries return and exit() out of the script, past any catch (Exception) in Java calls. */
	private static class Stop extends Error {
		final FScript owner;
		final Object value;

		Stop(FScript owner, Object value) {
			super(null, null, false, false);
			this.owner = owner;
			this.value = value;
		}
	}

	private static class Tok {
		int kind, line;
		Object val;
	}

	/** One run of a script: its tokens, position and locals. */
	private class Run {
		final Vector toks = new Vector();
		final Hashtable vars = new Hashtable(), types = new Hashtable();
		int pos, line = 1;
		Object last;

		Run(String s) throws FSException {
			int ln = 1, n = s.length();
			for (int i = 0, j; i < n; i = j) {
				char c = s.charAt(i);
				j = i + 1;
				if (c == '#' || s.startsWith("//", i)) {
					while (j < n && s.charAt(j) != '\n') j++;
				} else if (c == '\n' || c == ';') {
					add(EOL, null, ln);
					if (c == '\n') ln++;
				} else if (Character.isDigit(c)) {
					while (j < n && Character.isDigit(s.charAt(j))) j++;
					boolean dbl = j + 1 < n && s.charAt(j) == '.' && Character.isDigit(s.charAt(j + 1));
					if (dbl) for (j++; j < n && Character.isDigit(s.charAt(j)); ) j++;
					try {
						add(NUM, dbl ? (Object)Double.valueOf(s.substring(i, j)) : Integer.valueOf(s.substring(i, j)), ln);
					} catch (NumberFormatException e) {
						throw err(ln, "bad number " + s.substring(i, j));
					}
				} else if (Character.isLetter(c) || c == '_') {
					while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) j++;
					add(NAME, s.substring(i, j), ln);
				} else if (c == '"') {
					StringBuffer b = new StringBuffer();
					for (; j < n && s.charAt(j) != '"' && s.charAt(j) != '\n'; j++) {
						char d = s.charAt(j);
						if (d == '\\' && j + 1 < n) {
							d = s.charAt(++j);
							int k = "nrt".indexOf(d);
							if (k >= 0) d = "\n\r\t".charAt(k);
						}
						b.append(d);
					}
					if (j >= n || s.charAt(j++) != '"') throw err(ln, "unterminated string");
					add(STR, b.toString(), ln);
				} else if (!Character.isWhitespace(c)) {
					String op = s.substring(i, Math.min(i + 2, n));
					if (OPS2.indexOf(" " + op + " ") < 0) {
						op = String.valueOf(c);
						if (OPS1.indexOf(c) < 0) throw err(ln, "unexpected '" + c + "'");
					}
					j = i + op.length();
					add(OP, op, ln);
				}
			}
			add(EOF, null, line);
		}

		void add(int kind, Object val, int line) {
			Tok t = new Tok();
			t.kind = kind;
			t.val = val;
			t.line = line;
			toks.addElement(t);
			if (kind < EOL) this.line = line;
		}

		Object exec() throws FSException {
			try {
				block(false, null);
				pos = 0;
				block(true, null);
				return last;
			} catch (Stop s) {
				if (s.owner != FScript.this) throw s;
				return s.value;
			} catch (FSException e) {
				throw err(tok().line, e.getMessage());
			}
		}

		Tok tok() {
			return (Tok)toks.elementAt(pos);
		}

		boolean isOp(int p, String op) {
			Tok t = p < toks.size() ? (Tok)toks.elementAt(p) : null;
			return t != null && t.kind == OP && t.val.equals(op);
		}

		boolean isOp(String op) {
			return isOp(pos, op);
		}

		/** Takes one of ops if it comes next. */
		String op(String[] ops) {
			for (int i = 0; i < ops.length; i++) {
				if (isOp(ops[i])) {
					pos++;
					return ops[i];
				}
			}
			return null;
		}

		void expect(String op) throws FSException {
			if (!isOp(op)) throw unexpected(op);
			pos++;
		}

		FSException unexpected(String wanted) {
			Tok t = tok();
			String got = t.kind >= EOL ? "end of line" : t.kind == STR ? "\"" + t.val + "\"" : "" + t.val;
			return new FSException(wanted == null ? "unexpected " + got : "'" + wanted + "' expected, found " + got);
		}

		/** Index of the ']' closing the '[' at p, or of the end of its line. */
		int close(int p) {
			for (int d = 0; ; p++) {
				if (((Tok)toks.elementAt(p)).kind >= EOL) return p;
				if (isOp(p, "[")) d++;
				if (isOp(p, "]") && --d == 0) return p;
			}
		}

		/**
		 * Runs (or, if r is false, only parses) statements up to one of the words in ends, which it
		 * takes and returns; with ends null, up to the end of the script.
		 */
		String block(boolean r, String ends) throws FSException {
			for (;;) {
				Tok t = tok();
				if (t.kind == EOL) {
					pos++;
					continue;
				}
				if (t.kind == EOF) {
					if (ends == null) return null;
					ends = ends.trim();
					throw new FSException("missing " + ends.substring(ends.lastIndexOf(' ') + 1));
				}
				String w = t.kind == NAME ? ((String)t.val).toUpperCase(Locale.ENGLISH) : "";
				if (ENDS.indexOf(" " + w + " ") >= 0) {
					if (ends == null || ends.indexOf(" " + w + " ") < 0) throw unexpected(null);
					pos++;
					return w;
				}
				statement(r, t, w);
			}
		}

		void statement(boolean r, Tok t, String w) throws FSException {
			Tok next = (Tok)toks.elementAt(pos + 1);
			Class type = w.equals("INT") ? Integer.class : w.equals("DOUBLE") ? Double.class : w.equals("STRING") ? String.class : null;
			if (r) last = null;
			if (w.equals("IF")) {
				pos++;
				boolean done = !r;
				String end = "ELSEIF";
				while (end.equals("ELSEIF")) {
					Object c = expr(!done);
					boolean go = !done && truth(c);
					eol();
					end = block(go, IF_ENDS);
					done |= go;
				}
				if (end.equals("ELSE")) {
					eol();
					block(!done, " ENDIF ");
				}
			} else if (w.equals("WHILE")) {
				int top = ++pos;
				boolean go;
				do {
					pos = top;
					Object c = expr(r);
					go = r && truth(c);
					eol();
					block(go, " ENDWHILE ");
				} while (go);
			} else if (w.equals("RETURN")) {
				pos++;
				Object v = tok().kind >= EOL ? null : expr(r);
				if (r) throw new Stop(FScript.this, v);
			} else if (type != null && next.kind == NAME) {
				pos++;
				do {
					if (tok().kind != NAME) throw unexpected("name");
					String key = ((String)tok().val).toUpperCase(Locale.ENGLISH);
					pos++;
					Object v = type == Integer.class ? Integer.valueOf(0) : type == Double.class ? (Object)Double.valueOf(0) : "";
					if (op(new String[] {"="}) != null) v = expr(r);
					if (r) {
						types.put(key, type);
						vars.put(key, conv(key, v));
					}
				} while (op(new String[] {","}) != null);
			} else if (t.kind == NAME && (isOp(pos + 1, "=") || isOp(pos + 1, "[") && isOp(close(pos + 1) + 1, "="))) {
				String name = (String)t.val, key = name.toUpperCase(Locale.ENGLISH);
				pos++;
				boolean indexed = isOp("[");
				Object i = null;
				if (indexed) {
					pos++;
					i = expr(r);
					expect("]");
				}
				expect("=");
				Object v = expr(r);
				if (!r) {
				} else if (indexed) {
					setVar(name, i, v);
				} else if (vars.containsKey(key)) {
					vars.put(key, conv(key, v));
				} else {
					setVar(name, v);
				}
			} else {
				Object v = expr(r);
				if (r) last = v;
			}
			eol();
		}

		void eol() throws FSException {
			if (tok().kind < EOL) throw unexpected(null);
			if (tok().kind == EOL) pos++;
		}

		/** A value fit for the local key: Integer widens to Double, other types must match. */
		Object conv(String key, Object v) throws FSException {
			Class c = (Class)types.get(key);
			if (c == Double.class && v instanceof Integer) return Double.valueOf(((Integer)v).intValue());
			if (!c.isInstance(v)) throw new FSException(key + " cannot hold " + v);
			return v;
		}

		Object expr(boolean r) throws FSException {
			return binary(0, r);
		}

		/** Parses one precedence level of LEVELS; computes only if r is true. */
		Object binary(int l, boolean r) throws FSException {
			if (l == LEVELS.length) return unary(r);
			Object a = binary(l + 1, r);
			for (String op; (op = op(LEVELS[l])) != null; ) {
				// || after a true value and && after a false one skip their right side
				boolean skip = r && l < 2 && truth(a) == (l == 0);
				Object b = binary(l + 1, r && !skip);
				if (r) a = skip ? bool(l == 0) : l < 2 ? bool(truth(b)) : calc(op, a, b);
			}
			return a;
		}

		Object unary(boolean r) throws FSException {
			if (isOp("!") || isOp("-")) {
				boolean not = isOp("!");
				pos++;
				Object v = unary(r);
				return !r ? null : not ? bool(!truth(v)) : calc("-", Integer.valueOf(0), v);
			}
			return primary(r);
		}

		Object primary(boolean r) throws FSException {
			Tok t = tok();
			if (t.kind == NUM || t.kind == STR) {
				pos++;
				return t.val;
			}
			if (isOp("(")) {
				pos++;
				Object v = expr(r);
				expect(")");
				return v;
			}
			if (t.kind != NAME) throw unexpected(null);
			String name = (String)t.val;
			pos++;
			if (isOp("(")) {
				pos++;
				Vector args = new Vector();
				if (!isOp(")")) {
					do {
						args.addElement(expr(r));
					} while (op(new String[] {","}) != null);
				}
				expect(")");
				return r ? callFunction(name, args) : null;
			}
			if (isOp("[")) {
				pos++;
				Object i = expr(r);
				expect("]");
				return r ? getVar(name, i) : null;
			}
			String key = name.toUpperCase(Locale.ENGLISH);
			return !r ? null : vars.containsKey(key) ? vars.get(key) : getVar(name);
		}
	}

	private static FSException err(int line, String message) {
		return new FSException("Line " + line + ": " + message);
	}

	private static Integer bool(boolean b) {
		return Integer.valueOf(b ? 1 : 0);
	}

	private static boolean truth(Object v) throws FSException {
		if (v instanceof Integer || v instanceof Double) return ((Number)v).doubleValue() != 0;
		throw new FSException("a condition needs a number, not " + v);
	}

	/** The binary operators other than || and &&. */
	private static Object calc(String op, Object a, Object b) throws FSException {
		char c = op.charAt(0);
		boolean num = (a instanceof Integer || a instanceof Double) && (b instanceof Integer || b instanceof Double);
		boolean str = a instanceof String && b instanceof String;
		if (c == '+' && (a instanceof String || b instanceof String)) return String.valueOf(a) + b;
		if (op.equals("==") || op.equals("!=")) {
			boolean same = num ? ((Number)a).doubleValue() == ((Number)b).doubleValue() : a == null ? b == null : a.equals(b);
			return bool(same == (c == '='));
		}
		if (c == '<' || c == '>') {
			if (!num && !str) throw new FSException("cannot compare " + a + " " + op + " " + b);
			double x = num ? ((Number)a).doubleValue() : ((String)a).compareTo((String)b), y = num ? ((Number)b).doubleValue() : 0;
			return bool(c == '<' && x < y || c == '>' && x > y || op.length() == 2 && x == y);
		}
		if (!num) throw new FSException("cannot compute " + a + " " + op + " " + b);
		if (a instanceof Integer && b instanceof Integer) {
			int x = ((Integer)a).intValue(), y = ((Integer)b).intValue();
			if (y == 0 && (c == '/' || c == '%')) throw new FSException("division by zero");
			return Integer.valueOf(c == '+' ? x + y : c == '-' ? x - y : c == '*' ? x * y : c == '/' ? x / y : x % y);
		}
		double x = ((Number)a).doubleValue(), y = ((Number)b).doubleValue();
		return Double.valueOf(c == '+' ? x + y : c == '-' ? x - y : c == '*' ? x * y : c == '/' ? x / y : x % y);
	}
}
