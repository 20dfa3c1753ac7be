/* Stand-in for the host platform (not part of the product): fills ${name} placeholders of a message template. */
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;

public class StringTemplateParser {
    /** Replaces each ${name} by resolver(name); a placeholder the resolver answers null for stays as it is. */
    public String parse(String template, Function<String, String> resolver) {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = template.indexOf("${", pos);
            int end = start < 0 ? -1 : template.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(template, pos, template.length());
                return sb.toString();
            }
            String value = resolver.apply(template.substring(start + 2, end).trim());
            sb.append(template, pos, start).append(value == null ? template.substring(start, end + 1) : value);
            pos = end + 1;
        }
    }
}
