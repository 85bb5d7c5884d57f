/*
 * Turns any packet object into a name-sorted list of name/value pairs by reading its instance
 * fields through reflection, while hiding anything that might carry private data. format collects
 * the fields up the class chain. value screens each field by name and declared type before reading
 * it. safeValue then screens the runtime value again, printing only null, numbers, booleans,
 * characters, enum names and resource identifiers, and reducing other objects to a type name or a
 * size. The only shared state is the constant name list, so one instance can serve repeated calls.
 */
package com.cydevik.packetprofiler.sniff;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PacketFieldFormatter {
    /**
     * Substrings matched case-insensitively against field names; any hit hides the value whatever
     * its type, e.g. a field named playerUuid contains uuid and is redacted.
     */
    private static final String[] SENSITIVE_NAMES = {
            "address", "auth", "chat", "component", "cookie", "credential",
            "hostname", "item", "key", "message", "nbt", "nonce", "payload",
            "profile", "proof", "salt", "secret", "server", "session",
            "signature", "stack", "tag", "text", "token", "user", "uuid"
    };

    public List<PacketField> format(Object packet) {
        List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to, but not including, Object so inherited fields are
        // included; static and synthetic fields are skipped.
        for (Class<?> type = packet.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) fields.add(field);
            }
        }
        // Sorting by name gives a stable order, since getDeclaredFields promises none; a field
        // hidden by a same-named subclass field appears twice under that name.
        fields.sort(Comparator.comparing(Field::getName));
        List<PacketField> formatted = new ArrayList<>(fields.size());
        for (Field field : fields) formatted.add(new PacketField(field.getName(), value(packet, field)));
        // The returned list is unmodifiable.
        return List.copyOf(formatted);
    }

    private static String value(Object packet, Field field) {
        // Name and declared-type checks run before any reflective access, so a sensitive field is
        // never read; e.g. a String field named count is still redacted because every CharSequence
        // type is.
        if (isSensitiveName(field.getName()) || isSensitiveType(field.getType())) return "<redacted>";
        try {
            // trySetAccessible returns false instead of throwing when access is denied; that case,
            // and any exception or linkage error while reading, yields <unavailable> for this
            // field without failing the rest of the packet.
            if (!field.trySetAccessible()) return "<unavailable>";
            return safeValue(field.get(packet));
        } catch (RuntimeException | IllegalAccessException | LinkageError ignored) {
            return "<unavailable>";
        }
    }

    private static String safeValue(Object value) {
        if (value == null) return "null";
        // Only exact wrapper classes pass, printing their toString, e.g. an Integer 42 gives 42.
        if (isPrimitiveWrapper(value.getClass())) return value.toString();
        // Enums print the constant name rather than toString, so any overridden toString text is
        // not shown.
        if (value instanceof Enum<?> constant) return constant.name();
        Class<?> type = value.getClass();
        // Rechecks the runtime type, since a field declared as Object or an interface can hold a
        // sensitive value that the declared-type check in value could not see.
        if (isSensitiveType(type)) return "<redacted>";
        // Arrays show only the component type, e.g. a byte array becomes <byte[] redacted>.
        if (type.isArray()) return "<" + type.getComponentType().getSimpleName() + "[] redacted>";
        // Collections and maps reveal only their size, e.g. an ArrayList of three elements gives
        // <ArrayList size=3>.
        if (value instanceof Collection<?> collection) return "<" + type.getSimpleName() + " size=" + collection.size() + ">";
        if (value instanceof Map<?, ?> map) return "<" + type.getSimpleName() + " size=" + map.size() + ">";
        // Only resource identifiers are printed verbatim; any other object shows just its type.
        String name = type.getName();
        // Matched by fully qualified name, so these classes need not be on the classpath;
        // subclasses with other names fall through to the type-only form.
        if (name.equals("net.minecraft.resources.Identifier") || name.equals("net.minecraft.resources.ResourceLocation")) return truncate(value.toString());
        return "<" + type.getSimpleName() + ">";
    }

    private static boolean isSensitiveName(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        for (String sensitive : SENSITIVE_NAMES) if (normalized.contains(sensitive)) return true;
        return false;
    }

    private static boolean isSensitiveType(Class<?> type) {
        if (CharSequence.class.isAssignableFrom(type) || UUID.class.isAssignableFrom(type)
                || SocketAddress.class.isAssignableFrom(type) || InetAddress.class.isAssignableFrom(type)
                || URI.class.isAssignableFrom(type) || URL.class.isAssignableFrom(type)) return true;
        // Substrings are searched in the lower-cased fully qualified name, so package fragments
        // count as well as class names, e.g. any class under a package containing crypt is
        // redacted.
        String name = type.getName().toLowerCase(Locale.ROOT);
        return name.contains("bytebuf") || name.contains("gameprofile") || name.contains("network.chat")
                || name.contains("net.minecraft.nbt") || name.contains("itemstack") || name.contains("datacomponent")
                || name.contains("custompacketpayload") || name.contains("profilepublickey") || name.contains("signature")
                || name.contains("crypt") || name.contains("credential") || name.contains("authentication");
    }

    private static boolean isPrimitiveWrapper(Class<?> type) {
        return type == Boolean.class || type == Byte.class || type == Short.class || type == Integer.class
                || type == Long.class || type == Float.class || type == Double.class || type == Character.class;
    }

    private static String truncate(String value) {
        // Caps output at 96 characters: a 100-character identifier keeps its first 93 characters
        // plus three dots, 96 in total.
        return value.length() <= 96 ? value : value.substring(0, 93) + "...";
    }
}
