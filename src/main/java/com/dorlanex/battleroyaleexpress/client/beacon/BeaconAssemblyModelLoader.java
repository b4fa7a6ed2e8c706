/*
 * Loads one JSON mesh model from the client resources, sorts its named meshes into
 * BeaconAssemblyPart groups and turns their faces into triangles, dropping triangles that lie
 * buried inside another mesh. getModel caches the result. loadModel first reads the texture size,
 * then parses meshes with UVs scaled by that size. For each mesh it picks occluders by
 * bounding-box containment, and appendMeshTriangles fan-triangulates slot-0 faces, culling a
 * triangle when a ray-parity test puts it inside an occluder. Any failure is logged, and the model
 * is built from whatever triangles were collected before it, which may leave every part's list
 * empty.
 */
package com.dorlanex.battleroyaleexpress.client.beacon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlanex.battleroyaleexpress.BattleRoyaleExpress;
import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector2f;
import org.joml.Vector3f;

public final class BeaconAssemblyModelLoader {
    /**
     * Resolved through the client resource lookup in loadModel; if absent, every part gets an
     * empty triangle list.
     */
    private static final ResourceLocation MODEL_RESOURCE = new ResourceLocation("battleroyaleexpress", "beacon/model.bbmodel");

    /**
     * Mesh names that map to CORE. A mesh whose name is in none of the three sets is skipped
     * entirely, so it neither renders nor occludes.
     */
    private static final Set<String> CORE_MESH_NAMES = Set.of(
            "Cylinder001__0",
            "Box001__0",
            "Box002__0",
            "Box003__0",
            "Object001__0",
            "Cylinder004__0"
    );

    private static final Set<String> ZONE_CENTER_MESH_NAMES = Set.of(
            "head",
            "Box006__0"
    );

    private static final Set<String> BOT_ROSTER_MESH_NAMES = Set.of(
            "chess",
            "Cylinder003__0",
            "Box004__0",
            "Torus001__0",
            "Torus002__0",
            "Torus003__0",
            "Torus004__0",
            "Torus005__0"
    );

    /**
     * Margin in model units that a mesh box or sample point must keep from each face of an
     * occluder's bounding box before it counts as enclosed.
     */
    private static final float OCCLUSION_INSET = 0.10F;
    /**
     * Shared, unnormalized direction for every parity ray. All three components are nonzero, so
     * the ray never runs parallel to an axis-aligned edge or face.
     */
    private static final Vector3f OCCLUSION_RAY = new Vector3f(1.0F, 0.137F, 0.071F);

    /**
     * Set on the first getModel call and never cleared. A failed or partial load is cached as
     * well, so later calls do not retry.
     */
    private static BeaconAssemblyModel cachedModel;

    private BeaconAssemblyModelLoader() {
    }

    /**
     * Synchronized so that concurrent first calls run loadModel only once and all of them see the
     * same instance.
     */
    public static synchronized BeaconAssemblyModel getModel() {
        if (cachedModel != null) {
            return cachedModel;
        }

        cachedModel = loadModel();
        return cachedModel;
    }

    private static BeaconAssemblyModel loadModel() {
        // Every part gets a list up front, so the model has an entry for each part even when
        // loading fails early.
        Map<BeaconAssemblyPart, List<BeaconAssemblyModel.MeshTriangle>> trianglesByPart = new EnumMap<>(BeaconAssemblyPart.class);
        for (BeaconAssemblyPart part : BeaconAssemblyPart.values()) {
            trianglesByPart.put(part, new ArrayList<>());
        }

        Minecraft minecraft = Minecraft.m_91087_();
        try {
            Optional<Resource> resourceOptional = minecraft.m_91098_().m_213713_(MODEL_RESOURCE);
            if (resourceOptional.isEmpty()) {
                BattleRoyaleExpress.LOGGER.error("BRE beacon model resource missing: {}", MODEL_RESOURCE);
                return new BeaconAssemblyModel(trianglesByPart);
            }

            Resource resource = resourceOptional.get();
            // The reader is closed by try-with-resources even when parsing throws.
            try (BufferedReader reader = resource.m_215508_()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                TextureScale textureScale = resolveTextureScale(root);
                List<ParsedMesh> meshes = parseMeshes(root, textureScale);

                LoadStats loadStats = new LoadStats();
                for (ParsedMesh mesh : meshes) {
                    // Occluders are chosen per mesh from the full parsed list, so a mesh can be
                    // culled by one that appears later in the file.
                    List<ParsedMesh> occluders = resolveOccluders(mesh, meshes);
                    appendMeshTriangles(mesh, occluders, trianglesByPart.get(mesh.part()), loadStats);
                }

                BattleRoyaleExpress.LOGGER.info(
                        "BRE beacon bbmodel loaded: kept={} culled={} source={}",
                        loadStats.keptTriangles, loadStats.culledTriangles, MODEL_RESOURCE
                );
            }
        } catch (IOException | RuntimeException exception) {
            // RuntimeException covers malformed JSON, such as a missing "name" or a non-object
            // element, which throw from the Gson getters. Triangles appended before the throw stay
            // in the returned model.
            BattleRoyaleExpress.LOGGER.error("BRE beacon model load failed: {}", MODEL_RESOURCE, exception);
        }

        return new BeaconAssemblyModel(trianglesByPart);
    }

    /**
     * Uses the first texture's uv_width/uv_height. It falls back to 16 when the array is missing
     * or empty, a key is absent, or a value is zero or negative, which also avoids dividing by
     * zero. For example, uv_width 64 maps a raw u of 32 to 0.5.
     */
    private static TextureScale resolveTextureScale(JsonObject root) {
        JsonArray textures = root.getAsJsonArray("textures");
        if (textures == null || textures.isEmpty()) {
            return new TextureScale(16.0F, 16.0F);
        }

        JsonObject primaryTexture = textures.get(0).getAsJsonObject();
        float uvWidth = readFloat(primaryTexture, "uv_width", 16.0F);
        float uvHeight = readFloat(primaryTexture, "uv_height", 16.0F);
        return new TextureScale(uvWidth <= 0.0F ? 16.0F : uvWidth, uvHeight <= 0.0F ? 16.0F : uvHeight);
    }

    private static List<ParsedMesh> parseMeshes(JsonObject root, TextureScale textureScale) {
        List<ParsedMesh> meshes = new ArrayList<>();
        // Without an "elements" array the model has no meshes, and every part stays empty.
        JsonArray elements = root.getAsJsonArray("elements");
        if (elements == null) {
            return meshes;
        }

        for (JsonElement element : elements) {
            JsonObject meshObject = element.getAsJsonObject();
            String meshName = meshObject.get("name").getAsString();
            Optional<BeaconAssemblyPart> partOptional = resolvePart(meshName);
            if (partOptional.isEmpty()) {
                continue;
            }

            JsonObject verticesObject = meshObject.getAsJsonObject("vertices");
            JsonObject facesObject = meshObject.getAsJsonObject("faces");
            if (verticesObject == null || facesObject == null) {
                continue;
            }

            // Vertices are keyed by their string id. Each value must hold at least three numbers,
            // or Gson throws and the whole load fails.
            Map<String, Vector3f> vertices = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : verticesObject.entrySet()) {
                JsonArray xyz = entry.getValue().getAsJsonArray();
                vertices.put(entry.getKey(), new Vector3f(xyz.get(0).getAsFloat(), xyz.get(1).getAsFloat(), xyz.get(2).getAsFloat()));
            }

            List<ParsedFace> faces = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : facesObject.entrySet()) {
                JsonObject faceObject = entry.getValue().getAsJsonObject();
                JsonArray faceVertices = faceObject.getAsJsonArray("vertices");
                JsonObject faceUvs = faceObject.getAsJsonObject("uv");
                // Faces with fewer than three vertex ids, or with no uv or vertex arrays, are
                // ignored.
                if (faceVertices == null || faceUvs == null || faceVertices.size() < 3) {
                    continue;
                }

                // A face with no "texture" field counts as slot 0. Only slot-0 faces are rendered
                // later, but faces of every slot feed the occlusion geometry.
                int textureSlot = faceObject.has("texture") ? faceObject.get("texture").getAsInt() : 0;
                List<String> vertexKeys = new ArrayList<>(faceVertices.size());
                List<Vector2f> uvs = new ArrayList<>(faceVertices.size());
                boolean faceValid = true;

                for (JsonElement vertexElement : faceVertices) {
                    String vertexKey = vertexElement.getAsString();
                    Vector3f position = vertices.get(vertexKey);
                    JsonElement uvElement = faceUvs.get(vertexKey);
                    // One unknown vertex id or missing uv entry drops the whole face rather than
                    // leaving a face with fewer corners.
                    if (position == null || uvElement == null || !uvElement.isJsonArray()) {
                        faceValid = false;
                        break;
                    }

                    JsonArray uv = uvElement.getAsJsonArray();
                    vertexKeys.add(vertexKey);
                    uvs.add(new Vector2f(uv.get(0).getAsFloat() / textureScale.uWidth(), uv.get(1).getAsFloat() / textureScale.vHeight()));
                }

                if (faceValid) {
                    faces.add(new ParsedFace(textureSlot, vertexKeys, uvs));
                }
            }

            // A mesh whose faces were all rejected is not kept.
            if (!faces.isEmpty()) {
                meshes.add(ParsedMesh.create(meshName, partOptional.get(), vertices, faces));
            }
        }

        return meshes;
    }

    /**
     * Appends the kept triangles of one mesh to its part's list and tallies kept and culled
     * counts.
     */
    private static void appendMeshTriangles(
            ParsedMesh mesh,
            List<ParsedMesh> occluders,
            List<BeaconAssemblyModel.MeshTriangle> output,
            LoadStats loadStats
    ) {
        for (ParsedFace face : mesh.faces()) {
            // Faces on any texture slot other than 0 produce no output triangles.
            if (face.textureSlot() != 0 || face.vertexKeys().size() < 3) {
                continue;
            }

            Vector3f baseVertex = mesh.vertices().get(face.vertexKeys().get(0));
            Vector2f baseUv = face.uvs().get(0);

            // Fan triangulation around the first vertex. A quad with keys k0..k3 yields (k0,k1,k2)
            // and (k0,k2,k3); an n-sided face yields n-2 triangles.
            for (int i = 1; i < face.vertexKeys().size() - 1; i++) {
                Vector3f vertexB = mesh.vertices().get(face.vertexKeys().get(i));
                Vector3f vertexC = mesh.vertices().get(face.vertexKeys().get(i + 1));
                if (baseVertex == null || vertexB == null || vertexC == null) {
                    continue;
                }

                BeaconAssemblyModel.MeshTriangle triangle = new BeaconAssemblyModel.MeshTriangle(
                        baseVertex, vertexB, vertexC,
                        baseUv, face.uvs().get(i), face.uvs().get(i + 1)
                );

                if (shouldCull(mesh, triangle, occluders)) {
                    loadStats.culledTriangles++;
                } else {
                    output.add(triangle);
                    loadStats.keptTriangles++;
                }
            }
        }
    }

    /**
     * Another mesh occludes this one when its box encloses this mesh's box with at least
     * OCCLUSION_INSET to spare on every side. For example, with x bounds 0..2 against 0.2..1.5,
     * the checks 0.2 > 0.1 and 1.5 < 1.9 pass on x. The strict check means two meshes can never
     * occlude each other.
     */
    private static List<ParsedMesh> resolveOccluders(ParsedMesh mesh, List<ParsedMesh> meshes) {
        List<ParsedMesh> occluders = new ArrayList<>();
        for (ParsedMesh other : meshes) {
            if (other == mesh) {
                continue;
            }

            if (other.bounds().contains(mesh.bounds(), OCCLUSION_INSET)) {
                occluders.add(other);
            }
        }
        return occluders;
    }

    /**
     * A triangle is culled only if one occluder holds both its first vertex and its centroid,
     * first by the cheap inset box checks and then by ray parity. The other two vertices are not
     * tested, so a triangle that pokes partly out can still be culled.
     */
    private static boolean shouldCull(ParsedMesh mesh, BeaconAssemblyModel.MeshTriangle triangle, List<ParsedMesh> occluders) {
        if (occluders.isEmpty()) {
            return false;
        }

        Vector3f sampleVertex = triangle.a();
        Vector3f centroid = new Vector3f(triangle.a())
                .add(triangle.b())
                .add(triangle.c())
                .mul(1.0F / 3.0F);

        for (ParsedMesh occluder : occluders) {
            if (occluder.bounds().contains(sampleVertex, OCCLUSION_INSET)
                    && occluder.bounds().contains(centroid, OCCLUSION_INSET)
                    && occluder.containsPoint(sampleVertex)
                    && occluder.containsPoint(centroid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the fallback when the object is null or lacks the key. A present value that is not
     * numeric throws.
     */
    private static float readFloat(JsonObject object, String key, float fallback) {
        return object != null && object.has(key) ? object.get(key).getAsFloat() : fallback;
    }

    /**
     * Checks CORE, then ZONE_CENTER, then BOT_ROSTER. The three sets share no name, so the order
     * does not change the result.
     */
    private static Optional<BeaconAssemblyPart> resolvePart(String meshName) {
        if (CORE_MESH_NAMES.contains(meshName)) {
            return Optional.of(BeaconAssemblyPart.CORE);
        }
        if (ZONE_CENTER_MESH_NAMES.contains(meshName)) {
            return Optional.of(BeaconAssemblyPart.ZONE_CENTER);
        }
        if (BOT_ROSTER_MESH_NAMES.contains(meshName)) {
            return Optional.of(BeaconAssemblyPart.BOT_ROSTER);
        }
        return Optional.empty();
    }

    /**
     * Counters used only for the summary log line.
     */
    private static final class LoadStats {
        private int keptTriangles;
        private int culledTriangles;
    }

    private record TextureScale(float uWidth, float vHeight) {
    }

    /**
     * Copies both lists and each UV vector, so later changes to the caller's lists or vectors do
     * not reach the face.
     */
    private record ParsedFace(int textureSlot, List<String> vertexKeys, List<Vector2f> uvs) {
        private ParsedFace {
            vertexKeys = List.copyOf(vertexKeys);
            List<Vector2f> uvCopy = new ArrayList<>(uvs.size());
            for (Vector2f uv : uvs) {
                uvCopy.add(new Vector2f(uv));
            }
            uvs = List.copyOf(uvCopy);
        }
    }

    /**
     * Copies the corners, so the occlusion triangles do not share vector instances with the mesh's
     * vertex map.
     */
    private record ParsedTriangle(Vector3f a, Vector3f b, Vector3f c) {
        private ParsedTriangle {
            a = new Vector3f(a);
            b = new Vector3f(b);
            c = new Vector3f(c);
        }
    }

    /**
     * Cache key built from the exact float bits. Only bit-identical points share an entry, and 0.0
     * and -0.0 give different keys.
     */
    private record PointKey(int xBits, int yBits, int zBits) {
        private static PointKey of(Vector3f vector) {
            return new PointKey(
                    Float.floatToIntBits(vector.x()),
                    Float.floatToIntBits(vector.y()),
                    Float.floatToIntBits(vector.z())
            );
        }
    }

    /**
     * Axis-aligned box over every vertex of a mesh, including vertices no face uses.
     */
    private record MeshBounds(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        private static MeshBounds fromVertices(Iterable<Vector3f> vertices) {
            float minX = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;

            for (Vector3f vertex : vertices) {
                minX = Math.min(minX, vertex.x());
                maxX = Math.max(maxX, vertex.x());
                minY = Math.min(minY, vertex.y());
                maxY = Math.max(maxY, vertex.y());
                minZ = Math.min(minZ, vertex.z());
                maxZ = Math.max(maxZ, vertex.z());
            }

            return new MeshBounds(minX, maxX, minY, maxY, minZ, maxZ);
        }

        /**
         * Strict on every side. A box that touches the shrunken bounds, or two identical boxes, do
         * not count as contained.
         */
        private boolean contains(MeshBounds other, float inset) {
            return other.minX > minX + inset
                    && other.maxX < maxX - inset
                    && other.minY > minY + inset
                    && other.maxY < maxY - inset
                    && other.minZ > minZ + inset
                    && other.maxZ < maxZ - inset;
        }

        /**
         * Also strict, so with inset 0 a point lying exactly on the box surface is outside.
         */
        private boolean contains(Vector3f point, float inset) {
            return point.x() > minX + inset
                    && point.x() < maxX - inset
                    && point.y() > minY + inset
                    && point.y() < maxY - inset
                    && point.z() > minZ + inset
                    && point.z() < maxZ - inset;
        }
    }

    /**
     * Holds immutable copies of a mesh's geometry plus a mutable containment cache. It is created
     * and queried only while loadModel runs under getModel's lock.
     */
    private static final class ParsedMesh {
        private final String name;
        private final BeaconAssemblyPart part;
        private final Map<String, Vector3f> vertices;
        private final List<ParsedFace> faces;
        private final List<ParsedTriangle> occlusionTriangles;
        private final MeshBounds bounds;
        /**
         * Triangles of a fan share their first vertex, and neighbouring faces share corners, so
         * the same sample point is tested many times against one occluder.
         */
        private final Map<PointKey, Boolean> containmentCache = new HashMap<>();

        private ParsedMesh(
                String name,
                BeaconAssemblyPart part,
                Map<String, Vector3f> vertices,
                List<ParsedFace> faces,
                List<ParsedTriangle> occlusionTriangles,
                MeshBounds bounds
        ) {
            this.name = name;
            this.part = part;
            this.vertices = Map.copyOf(vertices);
            this.faces = List.copyOf(faces);
            this.occlusionTriangles = List.copyOf(occlusionTriangles);
            this.bounds = bounds;
        }

        /**
         * Builds occlusion triangles by the same fan split as appendMeshTriangles, but from faces
         * of every texture slot.
         */
        private static ParsedMesh create(String name, BeaconAssemblyPart part, Map<String, Vector3f> vertices, List<ParsedFace> faces) {
            List<ParsedTriangle> triangles = new ArrayList<>();
            for (ParsedFace face : faces) {
                if (face.vertexKeys().size() < 3) {
                    continue;
                }

                Vector3f baseVertex = vertices.get(face.vertexKeys().get(0));
                for (int i = 1; i < face.vertexKeys().size() - 1; i++) {
                    Vector3f vertexB = vertices.get(face.vertexKeys().get(i));
                    Vector3f vertexC = vertices.get(face.vertexKeys().get(i + 1));
                    if (baseVertex == null || vertexB == null || vertexC == null) {
                        continue;
                    }

                    triangles.add(new ParsedTriangle(baseVertex, vertexB, vertexC));
                }
            }

            return new ParsedMesh(name, part, vertices, faces, triangles, MeshBounds.fromVertices(vertices.values()));
        }

        private String name() {
            return name;
        }

        private BeaconAssemblyPart part() {
            return part;
        }

        private Map<String, Vector3f> vertices() {
            return vertices;
        }

        private List<ParsedFace> faces() {
            return faces;
        }

        private MeshBounds bounds() {
            return bounds;
        }

        private boolean containsPoint(Vector3f point) {
            // The first result for a point is stored and reused, so the ray test runs at most once
            // per distinct point per mesh.
            return containmentCache.computeIfAbsent(PointKey.of(point), ignored -> pointInsideMesh(point));
        }

        private boolean pointInsideMesh(Vector3f point) {
            // A point outside the box cannot be inside the surface, so this check skips the
            // per-triangle loop.
            if (!bounds.contains(point, 0.0F)) {
                return false;
            }

            // An odd number of ray crossings means the point lies inside the mesh.
            int hits = 0;
            for (ParsedTriangle triangle : occlusionTriangles) {
                if (intersectsRay(point, triangle)) {
                    hits++;
                }
            }
            return (hits & 1) == 1;
        }

        // Ray/triangle intersection along OCCLUSION_RAY from the given origin.
        private boolean intersectsRay(Vector3f origin, ParsedTriangle triangle) {
            // Follows the Möller–Trumbore test: edges from corner a, then a determinant and
            // barycentric u, v and distance t.
            Vector3f edge1 = new Vector3f(triangle.b()).sub(triangle.a());
            Vector3f edge2 = new Vector3f(triangle.c()).sub(triangle.a());
            Vector3f h = new Vector3f(OCCLUSION_RAY).cross(edge2);
            float determinant = edge1.dot(h);
            // A near-zero determinant means the ray is parallel to the triangle's plane, which is
            // counted as no crossing.
            if (Math.abs(determinant) < 1.0e-6F) {
                return false;
            }

            float inverseDeterminant = 1.0F / determinant;
            Vector3f s = new Vector3f(origin).sub(triangle.a());
            float u = inverseDeterminant * s.dot(h);
            // u and v place the hit in the triangle's barycentric coordinates. The hit lies on the
            // triangle only when both are at least 0 and u + v is at most 1.
            if (u < 0.0F || u > 1.0F) {
                return false;
            }

            Vector3f q = new Vector3f(s).cross(edge1);
            float v = inverseDeterminant * OCCLUSION_RAY.dot(q);
            if (v < 0.0F || u + v > 1.0F) {
                return false;
            }

            float t = inverseDeterminant * edge2.dot(q);
            // t is the distance along the unnormalized ray. Only hits strictly ahead of the origin
            // count, so a point lying on a surface does not count that surface as a crossing.
            return t > 1.0e-5F;
        }
    }
}
