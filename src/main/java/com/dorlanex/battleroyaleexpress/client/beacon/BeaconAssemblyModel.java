/*
 * Holds the mesh triangles for each beacon assembly part in an enum-keyed map. A part with no
 * entry yields an empty list, which the renderer treats as nothing to draw.
 */
package com.dorlanex.battleroyaleexpress.client.beacon;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector2f;
import org.joml.Vector3f;

public final class BeaconAssemblyModel {

    private final Map<BeaconAssemblyPart, List<MeshTriangle>> trianglesByPart = new EnumMap<>(BeaconAssemblyPart.class);

    public BeaconAssemblyModel(Map<BeaconAssemblyPart, List<MeshTriangle>> trianglesByPart) {
        for (Map.Entry<BeaconAssemblyPart, List<MeshTriangle>> entry : trianglesByPart.entrySet()) {
            // Each part's list is copied into an unmodifiable list, so later changes to the
            // caller's lists do not reach the model.
            this.trianglesByPart.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
    }

    public List<MeshTriangle> triangles(BeaconAssemblyPart part) {
        return this.trianglesByPart.getOrDefault(part, List.of());
    }

    public record MeshTriangle(Vector3f a, Vector3f b, Vector3f c, Vector2f uvA, Vector2f uvB, Vector2f uvC) {

        public MeshTriangle {
            // Copies of the vectors are stored, so changing the caller's vectors afterwards does
            // not alter the triangle.
            a = new Vector3f(a);
            b = new Vector3f(b);
            c = new Vector3f(c);
            uvA = new Vector2f(uvA);
            uvB = new Vector2f(uvB);
            uvC = new Vector2f(uvC);
        }
    }
}
