// Stand-in for WorldEdit, which Maven Central does not serve: cuboid selections made with //pos1 and //pos2.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
}
