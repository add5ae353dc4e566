package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thread-safe evaluator of simple JavaScript formulas without a ScriptEngine, used for parallel evaluation.
 * Supports literals, variables from the map, {@code ! - +}, {@code * / % + -}, {@code < <= > >=},
 * {@code == != === !==}, {@code && ||}, {@code ?:}, member/index access, common String/Number methods,
 * {@code Math.*} and {@code parseInt/parseFloat/Number/String/Boolean/isNaN}. Values and their Java types match
 * what Nashorn returns (e.g. {@code 6/2} gives Integer 3 but {@code a+1} gives Double), including Nashorn's
 * static-typing quirks. An optional leading {@code return} and trailing {@code ;} are accepted; syntax and
 * evaluation errors raise {@link ServiceException}.
 */
public class ExpAnalUtil {

    private static final Object UNDEF = new Object() {
        @Override
        public String toString() {
            return "undefined";
        }
    };
    private static final Object MATH = new Object();
    /** Static types as Nashorn infers them; they decide Integer vs Double (and Long) results. */
    private static final int OBJ = 0, INT = 1, BOOL = 2, NUM = 3, STR = 4;
    private static final String[][] LEVELS = {{"||"}, {"&&"}, {"===", "!==", "==", "!="}, {"<=", ">=", "<", ">"},
            {"+", "-"}, {"*", "/", "%"}};
    private static final String[] OPS = {"===", "!==", "==", "!=", "<=", ">=", "&&", "||", "++", "--",
            "+", "-", "*", "/", "%", "<", ">", "!", "(", ")", "?", ":", ".", ",", ";", "[", "]"};
    private static final Pattern DEC = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern FLOAT = Pattern.compile("[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

    private final String expression;
    private final Map<String, Object> vars;
    private volatile Node root;

    public ExpAnalUtil(String expression, Map<String, Object> vars) {
        this.expression = expression;
        this.vars = vars == null ? Map.of() : vars;
    }

    /** Evaluates the expression; undefined results are returned as null. */
    public Object analyse() {
        try {
            Node n = root;
            if (n == null) {
                root = n = new Parser().parse();
            }
            Object v = evalAs(n, vars, n.kind());
            return v == UNDEF ? null : v;
        } catch (ServiceException e) {
            throw e;
        } catch (RuntimeException e) {
            throw error(e.toString(), e);
        }
    }

    private ServiceException error(String msg, Throwable cause) {
        return new ServiceException(msg + " in expression: " + expression, cause);
    }

    // ---------------------------------------------------------------- syntax tree

    private interface Node {
        Object eval(Map<String, Object> v);

        default int kind() {
            return OBJ;
        }
    }

    private record Lit(Object val) implements Node {
        public Object eval(Map<String, Object> v) {
            return val;
        }

        public int kind() {
            return val instanceof Integer ? INT : val instanceof Boolean ? BOOL : val instanceof Double ? NUM
                    : val instanceof String ? STR : OBJ;
        }
    }

    private record Typed(int kind, Node body) implements Node {
        public Object eval(Map<String, Object> v) {
            return body.eval(v);
        }
    }

    /** An int computed from booleans that Nashorn yields as Double when the result is consumed as an object. */
    private record SoftInt(Node body) implements Node {
        public Object eval(Map<String, Object> v) {
            return body.eval(v);
        }

        public int kind() {
            return INT;
        }
    }

    /** {@code ?:}, {@code &&} and {@code ||}: their operands are produced as the type the consumer expects. */
    private record Pass(int kind, String op, Node c, Node a, Node b) implements Node {
        public Object eval(Map<String, Object> v) {
            return eval(v, kind);
        }

        Object eval(Map<String, Object> v, int bounds) {
            if (op.equals("?")) {
                return evalAs(test(c, v) ? a : b, v, bounds);
            }
            Object x = evalAs(a, v, bounds);
            return truthy(x) == op.equals("||") ? x : evalAs(b, v, bounds);
        }
    }

    /** Non-constant unary minus / plus. */
    private record Sign(boolean neg, Node a) implements Node {
        public Object eval(Map<String, Object> v) {
            double d = num(operand(a, v, true));
            return neg ? -d : d;
        }

        public int kind() {
            return NUM;
        }
    }

    /** Truthiness of a condition; like Nashorn, a unary +/- result is tested through ToInt32 (0.5 is false). */
    private static boolean test(Node n, Map<String, Object> v) {
        if (n instanceof Pass p) {
            return p.op.equals("?") ? test(test(p.c, v) ? p.a : p.b, v)
                    : p.op.equals("||") ? test(p.a, v) || test(p.b, v) : test(p.a, v) && test(p.b, v);
        }
        if (n instanceof Sign) {
            double d = (Double) n.eval(v);
            return !Double.isNaN(d) && !Double.isInfinite(d) && (int) (long) (d % 4294967296.0) != 0;
        }
        return truthy(n.eval(v));
    }

    private static Object evalAs(Node n, Map<String, Object> v, int bounds) {
        if (n instanceof Pass p) {
            return p.eval(v, bounds);
        }
        Object r = n.eval(v);
        if (bounds == NUM) {
            return num(r);
        }
        return bounds == OBJ && n instanceof SoftInt && r instanceof Integer i ? (Object) i.doubleValue() : r;
    }

    /**
     * Operand of a numeric operator. Nashorn converts the operands of a nested ?:, && or || to numbers before
     * testing them when the operator is unary, or (for - * / %, and numerically for relations) when the other
     * side has a primitive static type (right operand) or is a non-null literal (left operand).
     */
    private static Object operand(Node n, Map<String, Object> v, boolean numeric) {
        return numeric && n instanceof Pass p ? p.eval(v, NUM) : n.eval(v);
    }

    private record Token(char type, String text, Object value, int pos) {
    }

    private final class Ident implements Node {
        final String name;

        Ident(String name) {
            this.name = name;
        }

        public Object eval(Map<String, Object> v) {
            if (v.containsKey(name)) {
                return v.get(name);
            }
            return switch (name) {
                case "undefined" -> UNDEF;
                case "NaN" -> Double.NaN;
                case "Infinity" -> Double.POSITIVE_INFINITY;
                case "Math" -> MATH;
                default -> throw error("ReferenceError: \"" + name + "\" is not defined", null);
            };
        }
    }

    // ---------------------------------------------------------------- parser

    private final class Parser {
        private final List<Token> tokens = new ArrayList<>();
        private int p;

        Parser() {
            if (expression == null || expression.isBlank()) {
                throw error("Empty expression", null);
            }
            lex(expression);
        }

        Node parse() {
            if (peek().type == 'i' && peek().text.equals("return")) {
                p++;
            }
            Node n = ternary();
            while (eat(";")) {
                // trailing semicolons
            }
            if (peek().type != 'e') {
                throw syntax("Unexpected '" + peek().text + "'");
            }
            return n;
        }

        private ServiceException syntax(String msg) {
            return error("Syntax error at " + peek().pos + ": " + msg, null);
        }

        private Token peek() {
            return tokens.get(p);
        }

        private boolean eat(String op) {
            if (peek().type == 'o' && peek().text.equals(op)) {
                p++;
                return true;
            }
            return false;
        }

        private void expect(String op) {
            if (!eat(op)) {
                throw syntax("Expected '" + op + "' but found '" + peek().text + "'");
            }
        }

        private Node ternary() {
            Node c = level(0);
            if (!eat("?")) {
                return c;
            }
            Node a = ternary();
            expect(":");
            Node b = ternary();
            if (c instanceof Lit l) {
                return truthy(l.val) ? a : b;
            }
            return pass("?", c, a, b);
        }

        /** Typed as the widest of both branches (int and double widen to double, other mixes to object). */
        private Node pass(String op, Node c, Node a, Node b) {
            int ka = a.kind(), kb = b.kind();
            boolean numeric = (ka == INT || ka == NUM) && (kb == INT || kb == NUM);
            return new Pass(ka == kb ? ka : numeric ? NUM : OBJ, op, c, a, b);
        }

        private Node level(int lvl) {
            if (lvl == LEVELS.length) {
                return unary();
            }
            Node l = level(lvl + 1);
            outer:
            while (true) {
                for (String op : LEVELS[lvl]) {
                    if (eat(op)) {
                        l = binary(op, l, level(lvl + 1));
                        continue outer;
                    }
                }
                return l;
            }
        }

        private Node binary(String op, Node a, Node b) {
            if (op.equals("||") || op.equals("&&")) {
                return pass(op, null, a, b);
            }
            boolean plus = op.equals("+");
            if (a instanceof Lit la && b instanceof Lit lb
                    && (!plus || lb.val instanceof Number || la.val instanceof String && lb.val instanceof String)) {
                Object r = apply(op, la.val, lb.val);      // constant folding, as Nashorn does
                boolean intish = intLike(la.kind()) && intLike(lb.kind()) && (la.kind() == INT || lb.kind() == INT);
                return new Lit(r instanceof Double d && intish && isInt(d) ? (Object) d.intValue() : r);
            }
            int ka = a.kind(), kb = b.kind();
            boolean boolArith = "+-*".contains(op) && ka == BOOL && kb == BOOL;   // Nashorn int ops
            int kind = !"+-*/%".contains(op) ? BOOL : boolArith ? INT : !plus ? NUM
                    : ka == STR || kb == STR ? STR : ka == OBJ || kb == OBJ ? OBJ : NUM;
            boolean arith = "-*/%".contains(op), rel = op.charAt(0) == '<' || op.charAt(0) == '>';
            Object other = b instanceof Lit lb ? lb.val : UNDEF;
            boolean numA = arith && other != null && other != UNDEF || rel && other instanceof Number;
            boolean numB = arith && a.kind() != OBJ || rel && (a.kind() == INT || a.kind() == NUM);
            Node body = v -> {
                Object r = apply(op, operand(a, v, numA), operand(b, v, numB));
                return boolArith ? (Object) ((Double) r).intValue() : r;
            };
            return boolArith && !plus ? new SoftInt(body) : new Typed(kind, body);
        }

        private Node unary() {
            if (eat("!")) {
                Node a = unary();
                return a instanceof Lit l ? new Lit(!truthy(l.val)) : new Typed(BOOL, v -> !test(a, v));
            }
            boolean neg = eat("-");
            if (neg || eat("+")) {
                Node a = unary();
                if (a instanceof Lit l) {
                    double d = neg ? -num(l.val) : num(l.val);
                    return new Lit(intLike(l.kind()) && isInt(d) ? (Object) (int) d : (Object) d);
                }
                if (!neg && intLike(a.kind())) {
                    return new SoftInt(v -> (int) num(operand(a, v, true)));
                }
                return new Sign(neg, a);
            }
            return postfix();
        }

        private Node postfix() {
            Node n = primary();
            while (true) {
                if (eat(".")) {
                    Token t = tokens.get(p++);
                    if (t.type != 'i') {
                        throw syntax("Expected property name after '.'");
                    }
                    Node target = n;
                    if (peek().type == 'o' && peek().text.equals("(")) {
                        List<Node> args = args();
                        int res = target instanceof Ident id && id.name.equals("Math") ? mathType(t.text, args) : OBJ;
                        n = v -> {
                            Object r = call(target.eval(v), t.text, evalAll(args, v));
                            return res == INT ? (Object) ((Double) r).intValue()
                                    : res == BOOL ? (Object) ((Double) r).longValue() : r;
                        };
                    } else {
                        n = v -> prop(target.eval(v), t.text);
                    }
                } else if (eat("[")) {
                    Node target = n, key = ternary();
                    expect("]");
                    n = v -> prop(target.eval(v), key.eval(v));
                } else {
                    return n;
                }
            }
        }

        /** Nashorn's int (INT) and long (BOOL here) specialisations of Math functions. */
        private int mathType(String name, List<Node> args) {
            int k0 = args.isEmpty() ? OBJ : args.get(0).kind(), k1 = args.size() == 2 ? args.get(1).kind() : OBJ;
            return switch (name) {
                case "floor", "ceil" -> k0 == INT || k0 == BOOL ? k0 : OBJ;
                case "abs" -> k0 == BOOL ? BOOL : OBJ;
                case "max", "min" -> k0 == INT && k1 == INT ? INT : intLike(k0) && intLike(k1) ? BOOL : OBJ;
                default -> OBJ;
            };
        }

        private List<Node> args() {
            expect("(");
            List<Node> args = new ArrayList<>();
            if (!eat(")")) {
                do {
                    args.add(ternary());
                } while (eat(","));
                expect(")");
            }
            return args;
        }

        private Node primary() {
            Token t = peek();
            if (t.type == 'e') {
                throw syntax("Unexpected end of expression");
            }
            p++;
            if (t.type == 'n' || t.type == 's') {
                return new Lit(t.value);
            }
            if (t.type == 'o' && t.text.equals("(")) {
                Node e = ternary();
                expect(")");
                return e;
            }
            if (t.type == 'i') {
                switch (t.text) {
                    case "true":
                        return new Lit(Boolean.TRUE);
                    case "false":
                        return new Lit(Boolean.FALSE);
                    case "null":
                        return new Lit(null);
                    default:
                        if (peek().type == 'o' && peek().text.equals("(")) {
                            List<Node> args = args();
                            boolean intRes = t.text.equals("parseInt") && args.size() == 1 && args.get(0).kind() == INT;
                            return v -> intRes ? (Object) (int) num(args.get(0).eval(v))
                                    : global(t.text, evalAll(args, v));
                        }
                        return new Ident(t.text);
                }
            }
            p--;
            throw syntax("Unexpected '" + t.text + "'");
        }

        private void lex(String s) {
            int i = 0, n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                int st = i;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                if (c >= '0' && c <= '9' || c == '.' && i + 1 < n && isDigit(s.charAt(i + 1))) {
                    Object val;
                    if (c == '0' && i + 1 < n && (s.charAt(i + 1) | 32) == 'x') {
                        for (i += 2; i < n && s.charAt(i) < 128 && Character.digit(s.charAt(i), 16) >= 0; i++) {
                            // hex digits
                        }
                        if (i == st + 2) {
                            throw error("Syntax error at " + st + ": invalid hex number", null);
                        }
                        val = number(new BigInteger(s.substring(st + 2, i), 16).doubleValue(), false);
                    } else {
                        boolean dot = false;
                        while (i < n && (isDigit(s.charAt(i)) || s.charAt(i) == '.' && !dot)) {
                            dot |= s.charAt(i++) == '.';
                        }
                        int j = i + 1;
                        if (i < n && (s.charAt(i) | 32) == 'e') {
                            j += j < n && (s.charAt(j) == '+' || s.charAt(j) == '-') ? 1 : 0;
                            if (j < n && isDigit(s.charAt(j))) {
                                for (i = j; i < n && isDigit(s.charAt(i)); i++) {
                                    // exponent digits
                                }
                            }
                        }
                        String txt = s.substring(st, i);
                        val = !dot && txt.length() > 1 && txt.matches("0[0-7]+")
                                ? number(new BigInteger(txt, 8).doubleValue(), false)
                                : number(Double.parseDouble(txt), dot);
                    }
                    if (i < n && Character.isJavaIdentifierPart(s.charAt(i))) {
                        throw error("Syntax error at " + i + ": identifier directly after number", null);
                    }
                    tokens.add(new Token('n', s.substring(st, i), val, st));
                } else if (c == '\'' || c == '"') {
                    StringBuilder sb = new StringBuilder();
                    for (i++; ; i++) {
                        if (i >= n || s.charAt(i) == '\n') {
                            throw error("Syntax error at " + st + ": missing close quote", null);
                        }
                        char d = s.charAt(i);
                        if (d == c) {
                            break;
                        }
                        if (d == '\\' && ++i < n) {
                            d = s.charAt(i);
                            int hex = d == 'u' ? 4 : d == 'x' ? 2 : 0;
                            if (hex > 0 && i + hex < n && s.substring(i + 1, i + 1 + hex).matches("[0-9a-fA-F]+")) {
                                d = (char) Integer.parseInt(s.substring(i + 1, i + 1 + hex), 16);
                                i += hex;
                            } else {
                                int k = "nrtbfv0".indexOf(d);
                                d = k >= 0 ? "\n\r\t\b\f\u000B\0".charAt(k) : d;
                            }
                        }
                        sb.append(d);
                    }
                    i++;
                    tokens.add(new Token('s', s.substring(st, i), sb.toString(), st));
                } else if (Character.isJavaIdentifierStart(c)) {
                    while (i < n && Character.isJavaIdentifierPart(s.charAt(i))) {
                        i++;
                    }
                    tokens.add(new Token('i', s.substring(st, i), null, st));
                } else {
                    String op = null;
                    for (String o : OPS) {
                        if (s.startsWith(o, i)) {
                            op = o;
                            break;
                        }
                    }
                    if (op == null) {
                        throw error("Syntax error at " + i + ": unexpected character '" + c + "'", null);
                    }
                    i += op.length();
                    tokens.add(new Token('o', op, null, st));
                }
            }
            tokens.add(new Token('e', "<end>", null, n));
        }
    }

    private static boolean intLike(int kind) {
        return kind == INT || kind == BOOL;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static Object number(double d, boolean forceDouble) {
        return !forceDouble && isInt(d) ? (Object) (int) d : (Object) d;
    }

    private static List<Object> evalAll(List<Node> nodes, Map<String, Object> v) {
        List<Object> out = new ArrayList<>(nodes.size());
        for (Node n : nodes) {
            out.add(n.eval(v));
        }
        return out;
    }

    // ---------------------------------------------------------------- operators

    private static Object apply(String op, Object x, Object y) {
        switch (op) {
            case "+":
                if (x instanceof Number && y instanceof Number || x == UNDEF && (y == UNDEF || y instanceof Number)
                        || y == UNDEF && x instanceof Number) {
                    return num(x) + num(y);
                }
                Object px = prim(x, false), py = prim(y, false);
                return px instanceof String || py instanceof String ? str(px) + str(py) : (Object) (num(px) + num(py));
            case "-":
                return num(x) - num(y);
            case "*":
                return num(x) * num(y);
            case "/":
                return num(x) / num(y);
            case "%":
                return num(x) % num(y);
            case "==":
                return looseEq(x, y);
            case "!=":
                return !looseEq(x, y);
            case "===":
                return strictEq(x, y);
            case "!==":
                return !strictEq(x, y);
            default:
                Object a = prim(x, true), b = prim(y, true);
                int c;
                if (a instanceof String sa && b instanceof String sb) {
                    c = sa.compareTo(sb);
                } else {
                    double da = num(a), db = num(b);
                    if (Double.isNaN(da) || Double.isNaN(db)) {
                        return false;
                    }
                    c = Double.compare(da == 0 ? 0 : da, db == 0 ? 0 : db);
                }
                return switch (op) {
                    case "<" -> c < 0;
                    case "<=" -> c <= 0;
                    case ">" -> c > 0;
                    default -> c >= 0;
                };
        }
    }

    /** Integer, Double, Float, Short and Byte are JS numbers; Long, BigDecimal etc. are Java objects. */
    private static boolean isJsNum(Object o) {
        return o instanceof Integer || o instanceof Double || o instanceof Float || o instanceof Short
                || o instanceof Byte;
    }

    private static boolean isNil(Object o) {
        return o == null || o == UNDEF;
    }

    /** ToPrimitive: Java objects become their string form (with a number hint, Numbers become Double). */
    private static Object prim(Object o, boolean numberHint) {
        if (isNil(o) || isJsNum(o) || o instanceof String || o instanceof Boolean) {
            return o;
        }
        return numberHint && o instanceof Number n ? (Object) n.doubleValue() : o.toString();
    }

    private static boolean looseEq(Object x, Object y) {
        if (isNil(x) || isNil(y)) {
            return isNil(x) && isNil(y);
        }
        if (x instanceof Boolean || y instanceof Boolean) {
            return x instanceof Boolean && y instanceof Boolean ? x.equals(y)
                    : looseEq(x instanceof Boolean ? num(x) : x, y instanceof Boolean ? num(y) : y);
        }
        if (x instanceof String && y instanceof String) {
            return x.equals(y);
        }
        boolean px = isJsNum(x) || x instanceof String, py = isJsNum(y) || y instanceof String;
        if (px && py) {
            return num(x) == num(y);
        }
        return px || py ? looseEq(px ? x : x.toString(), py ? y : y.toString()) : x == y;
    }

    private static boolean strictEq(Object x, Object y) {
        if (isJsNum(x) && isJsNum(y)) {
            return num(x) == num(y);
        }
        return x instanceof String || x instanceof Boolean ? x.equals(y) : x == y;
    }

    private static boolean truthy(Object o) {
        if (isNil(o)) {
            return false;
        }
        if (o instanceof Boolean b) {
            return b;
        }
        if (o instanceof Number n) {
            double d = n.doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        return !(o instanceof String s) || !s.isEmpty();
    }

    private static double num(Object o) {
        if (o == null) {
            return 0;
        }
        if (o == UNDEF) {
            return Double.NaN;
        }
        if (o instanceof Boolean b) {
            return b ? 1 : 0;
        }
        if (o instanceof Number n) {
            return n.doubleValue();
        }
        String t = trim(o.toString(), true);
        if (t.isEmpty()) {
            return 0;
        }
        if (t.matches("[+-]?Infinity")) {
            return t.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        if (t.length() > 2 && t.charAt(0) == '0' && (t.charAt(1) | 32) == 'x'
                && t.substring(2).matches("[0-9a-fA-F]+")) {
            return new BigInteger(t.substring(2), 16).doubleValue();
        }
        return DEC.matcher(t).matches() ? Double.parseDouble(t) : Double.NaN;
    }

    private static boolean isInt(double d) {
        return d == (int) d && !(d == 0 && 1 / d < 0);
    }

    private static String str(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Double || o instanceof Float) {
            return fmt(((Number) o).doubleValue());
        }
        return o.toString();
    }

    /** JavaScript Number.prototype.toString() formatting (shortest round-trip digits). */
    private static String fmt(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.isNaN(d) ? "NaN" : d > 0 ? "Infinity" : "-Infinity";
        }
        if (d == 0) {
            return "0";
        }
        double a = Math.abs(d);
        BigDecimal exact = new BigDecimal(a), bd = exact;
        for (int prec = 1; prec <= 17; prec++) {
            bd = exact.round(new MathContext(prec, RoundingMode.HALF_EVEN));
            if (bd.doubleValue() == a) {
                break;
            }
        }
        bd = bd.stripTrailingZeros();
        String digits = bd.unscaledValue().toString();
        int k = digits.length(), n = k - bd.scale();
        StringBuilder sb = new StringBuilder(d < 0 ? "-" : "");
        if (k <= n && n <= 21) {
            sb.append(digits).append("0".repeat(n - k));
        } else if (0 < n && n <= 21) {
            sb.append(digits, 0, n).append('.').append(digits, n, k);
        } else if (-6 < n && n <= 0) {
            sb.append("0.").append("0".repeat(-n)).append(digits);
        } else {
            sb.append(digits.charAt(0)).append(k > 1 ? "." + digits.substring(1) : "")
                    .append(n - 1 < 0 ? "e-" : "e+").append(Math.abs(n - 1));
        }
        return sb.toString();
    }

    private static String trim(String s, boolean end) {
        int b = 0, e = s.length();
        while (b < e && isSpace(s.charAt(b))) {
            b++;
        }
        while (end && e > b && isSpace(s.charAt(e - 1))) {
            e--;
        }
        return s.substring(b, e);
    }

    private static boolean isSpace(char c) {
        return c == '\t' || c == '\n' || c == '\u000B' || c == '\f' || c == '\r' || c == '\uFEFF'
                || c == '\u2028' || c == '\u2029' || Character.getType(c) == Character.SPACE_SEPARATOR;
    }

    private static double toInteger(Object o) {
        double d = num(o);
        return Double.isNaN(d) ? 0 : d < 0 ? Math.ceil(d) : Math.floor(d);
    }

    /** ToInteger, clamped to [0, max]. */
    private static int clamp(Object o, int max) {
        return (int) Math.max(0, Math.min(toInteger(o), max));
    }

    private static Object arg(List<Object> a, int i) {
        return i < a.size() ? a.get(i) : UNDEF;
    }

    // ---------------------------------------------------------------- properties and calls

    private Object prop(Object t, Object key) {
        if (isNil(t)) {
            throw error("TypeError: Cannot get property \"" + str(key) + "\" of " + str(t), null);
        }
        String name = str(key);
        if (t == MATH) {
            return name.equals("PI") ? Math.PI : name.equals("E") ? Math.E : UNDEF;
        }
        int idx = key instanceof Number n && n.doubleValue() == n.intValue() ? n.intValue()
                : name.matches("\\d{1,9}") ? Integer.parseInt(name) : -1;
        if (t instanceof String s) {
            return name.equals("length") ? (Object) s.length() : idx >= 0 && idx < s.length()
                    ? String.valueOf(s.charAt(idx)) : UNDEF;
        }
        if (t instanceof Map<?, ?> m) {
            return m.containsKey(key) ? m.get(key) : m.get(name);
        }
        if (t instanceof List<?> l) {
            return name.equals("length") ? (Object) l.size() : idx >= 0 && idx < l.size() ? l.get(idx) : UNDEF;
        }
        if (t.getClass().isArray()) {
            int len = Array.getLength(t);
            return name.equals("length") ? (Object) len : idx >= 0 && idx < len ? Array.get(t, idx) : UNDEF;
        }
        return UNDEF;
    }

    private Object call(Object t, String name, List<Object> a) {
        if (isNil(t)) {
            throw error("TypeError: Cannot call method \"" + name + "\" of " + str(t), null);
        }
        if (t == MATH) {
            return math(name, a);
        }
        Object a0 = arg(a, 0), a1 = arg(a, 1);
        if (t instanceof String s) {
            int len = s.length();
            switch (name) {
                case "indexOf":
                    return s.indexOf(str(a0), clamp(a1, len));
                case "lastIndexOf":
                    return s.lastIndexOf(str(a0), Double.isNaN(num(a1)) ? len : clamp(a1, len));
                case "substring": {
                    int from = clamp(a0, len), to = a1 == UNDEF ? len : clamp(a1, len);
                    return s.substring(Math.min(from, to), Math.max(from, to));
                }
                case "substr": {
                    double st = toInteger(a0);
                    st = st < 0 ? Math.max(len + st, 0) : Math.min(st, len);
                    int from = (int) st, cnt = a1 == UNDEF ? len - from : Math.min(clamp(a1, len), len - from);
                    return cnt <= 0 ? "" : s.substring(from, from + cnt);
                }
                case "charAt": {
                    double d = toInteger(a0);
                    return d >= 0 && d < len ? String.valueOf(s.charAt((int) d)) : "";
                }
                case "trim":
                    return trim(s, true);
                case "toUpperCase":
                    return s.toUpperCase(Locale.ROOT);
                case "toLowerCase":
                    return s.toLowerCase(Locale.ROOT);
                case "startsWith":
                    return s.startsWith(str(a0), clamp(a1, len));
                case "endsWith":
                    return s.endsWith(str(a0));
                case "includes":
                case "contains":
                    return s.indexOf(str(a0), clamp(a1, len)) >= 0;
                case "equals":
                    return s.equals(a0);
                case "isEmpty":
                    return s.isEmpty();
                case "concat": {
                    StringBuilder sb = new StringBuilder(s);
                    a.forEach(o -> sb.append(str(o)));
                    return sb.toString();
                }
                case "replace": {
                    String find = str(a0);
                    int at = s.indexOf(find);
                    return at < 0 ? s : s.substring(0, at) + str(a1) + s.substring(at + find.length());
                }
                case "toString":
                case "valueOf":
                    return s;
                default:
                    break;
            }
        } else if (isJsNum(t) && t instanceof Number n && name.equals("toFixed")) {
            double d = n.doubleValue(), f = a0 == UNDEF ? 0 : num(a0);
            if (!(f >= 0 && f <= 20)) {
                throw error("RangeError: toFixed() digits argument must be between 0 and 20", null);
            }
            if (Double.isNaN(d) || Math.abs(d) >= 1e21) {
                return str(d);
            }
            String r = new BigDecimal(Math.abs(d)).setScale((int) f, RoundingMode.HALF_UP).toPlainString();
            return d < 0 ? "-" + r : r;
        } else if (name.equals("toString") && a.isEmpty()) {
            return str(t);
        }
        throw error("TypeError: " + str(t) + "." + name + " is not a function", null);
    }

    private Object math(String name, List<Object> a) {
        double x = num(arg(a, 0));
        switch (name) {
            case "abs":
                return Math.abs(x);
            case "floor":
                return Math.floor(x);
            case "ceil":
                return Math.ceil(x);
            case "round":
                return Math.getExponent(x) >= 52 ? x : Math.copySign(Math.floor(x + 0.5), x);
            case "sqrt":
                return Math.sqrt(x);
            case "pow": {
                double y = num(arg(a, 1));
                return Double.isNaN(y) || Math.abs(x) == 1 && Double.isInfinite(y) ? Double.NaN : Math.pow(x, y);
            }
            case "max":
            case "min": {
                boolean max = name.equals("max");
                double r = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                for (Object o : a) {
                    r = max ? Math.max(r, num(o)) : Math.min(r, num(o));
                }
                return r;
            }
            default:
                throw error("TypeError: Math." + name + " is not a function", null);
        }
    }

    private Object global(String name, List<Object> a) {
        Object a0 = arg(a, 0);
        switch (name) {
            case "parseInt": {
                String s = trim(str(a0), false);
                int i = 0, sign = 1, radix = (int) (long) num(arg(a, 1));
                if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                    sign = s.charAt(i++) == '-' ? -1 : 1;
                }
                if (radix != 0 && (radix < 2 || radix > 36)) {
                    return Double.NaN;
                }
                if ((radix == 0 || radix == 16) && s.regionMatches(true, i, "0x", 0, 2)) {
                    i += 2;
                    radix = 16;
                }
                radix = radix == 0 ? 10 : radix;
                int st = i;
                while (i < s.length() && s.charAt(i) < 128 && Character.digit(s.charAt(i), radix) >= 0) {
                    i++;
                }
                return i == st ? Double.NaN : sign * new BigInteger(s.substring(st, i), radix).doubleValue();
            }
            case "parseFloat": {
                Matcher m = FLOAT.matcher(trim(str(a0), false));
                if (!m.lookingAt()) {
                    return Double.NaN;
                }
                String t = m.group();
                return t.endsWith("Infinity") ? (t.startsWith("-") ? Double.NEGATIVE_INFINITY
                        : Double.POSITIVE_INFINITY) : Double.parseDouble(t);
            }
            case "Number":
                return a.isEmpty() ? 0.0 : num(a0);
            case "String":
                return a.isEmpty() ? "" : str(a0);
            case "Boolean":
                return truthy(a0);
            case "isNaN":
                return Double.isNaN(num(a0));
            default:
                throw error("TypeError: " + name + " is not a function", null);
        }
    }
}
