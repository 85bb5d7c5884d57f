// Stand-in for Brigadier's ArgumentType (not served by any registry here): the type of an argument node.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
