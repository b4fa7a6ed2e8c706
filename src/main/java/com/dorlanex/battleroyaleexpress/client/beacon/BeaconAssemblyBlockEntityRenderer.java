/*
 * Draws one part of a beacon assembly model at a block entity, using a triangle mesh held in a
 * shared loaded model. The mesh is positioned relative to the block and rotated to match the
 * block's facing. It is scaled so one model unit is one sixteenth of a block, then lifted by the
 * part's own offset. For parts with a status screen, on a zone center marker, it also draws a
 * two-line text label whose trailing dots animate with game time.
 */
package com.dorlanex.battleroyaleexpress.client.beacon;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.beacon.BeaconDisplayState;
import com.dorlanex.battleroyaleexpress.marker.BeaconAssemblyMarkerBlock;
import com.dorlanex.battleroyaleexpress.marker.blockentity.ZoneCenterMarkerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class BeaconAssemblyBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation(
            "battleroyaleexpress",
            "textures/beacon/root_basecolor.png");

    /**
     * Decides which triangles from the shared model are drawn and whether the status text is
     * rendered.
     */
    private final BeaconAssemblyPart part;
    private final Font font;

    public BeaconAssemblyBlockEntityRenderer(BlockEntityRendererProvider.Context context, BeaconAssemblyPart part) {
        this.part = part;
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The model is fetched from the loader on every frame rather than cached in the renderer.
        BeaconAssemblyModel model = BeaconAssemblyModelLoader.getModel();
        List<BeaconAssemblyModel.MeshTriangle> triangles = model.triangles(part);
        // A part with no triangles draws nothing at all, including no status text.
        if (triangles.isEmpty()) {
            return;
        }

        Direction facing = BeaconAssemblyMarkerBlock.resolveFacing(blockEntity.m_58900_());
        poseStack.m_85836_();
        // Moves the origin to the horizontal centre of the block so the facing rotation turns the
        // model in place.
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        // Rotates about the vertical axis by the negative of the facing's yaw, so the model turns
        // with the block's facing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        // After this scale, one model unit equals one sixteenth of a block, so mesh coordinates
        // are in pixels.
        poseStack.m_85841_(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        // The offset comes after the scale, so it is measured in pixels, not blocks.
        poseStack.m_85837_(0.0D, part.modelYOffsetPixels(), 0.0D);

        VertexConsumer solidConsumer = buffer.m_6299_(RenderType.m_110458_(BASE_TEXTURE));
        renderTriangles(poseStack, solidConsumer, triangles, packedLight, packedOverlay);

        // The text is drawn inside the same pushed pose, so it inherits the centring, rotation,
        // scale and part offset.
        if (part.hasStatusScreen() && blockEntity instanceof ZoneCenterMarkerBlockEntity zoneCenter) {
            renderStatusScreen(zoneCenter, partialTick, poseStack, buffer);
        }

        // Balances the push above so later renderers get an unchanged pose stack.
        poseStack.m_85849_();
    }

    private static void renderTriangles(PoseStack poseStack, VertexConsumer consumer, List<BeaconAssemblyModel.MeshTriangle> triangles, int packedLight, int packedOverlay) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

        for (BeaconAssemblyModel.MeshTriangle triangle : triangles) {
            // The face normal is the cross product (b - a) x (c - a), so its direction follows the
            // triangle's winding; it is converted by the normal matrix when written.
            Vector3f normal = new Vector3f(triangle.b())
                    .sub(triangle.a())
                    .cross(new Vector3f(triangle.c()).sub(triangle.a()))
                    .normalize();

            // A white vertex colour leaves the texture untinted, and every vertex gets its
            // attributes in the same order. The entity render type draws quads, so c is sent twice
            // and each triangle becomes a quad whose last two corners meet.
            consumer.m_252986_(pose, triangle.a().x(), triangle.a().y(), triangle.a().z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(triangle.uvA().x(), triangle.uvA().y())
                    .m_86008_(packedOverlay)
                    .m_85969_(packedLight)
                    .m_252939_(normalMatrix, normal.x(), normal.y(), normal.z())
                    .m_5752_();

            consumer.m_252986_(pose, triangle.b().x(), triangle.b().y(), triangle.b().z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(triangle.uvB().x(), triangle.uvB().y())
                    .m_86008_(packedOverlay)
                    .m_85969_(packedLight)
                    .m_252939_(normalMatrix, normal.x(), normal.y(), normal.z())
                    .m_5752_();

            for (int corner = 0; corner < 2; corner++) {
                consumer.m_252986_(pose, triangle.c().x(), triangle.c().y(), triangle.c().z())
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(triangle.uvC().x(), triangle.uvC().y())
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(normalMatrix, normal.x(), normal.y(), normal.z())
                        .m_5752_();
            }
        }
    }

    private void renderStatusScreen(ZoneCenterMarkerBlockEntity zoneCenter, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BeaconDisplayState state = zoneCenter.displayState();
        // Game time drives the dot animation; with no level, it stays at 0.
        long ticks = zoneCenter.m_58904_() != null ? zoneCenter.m_58904_().m_46467_() : 0L;
        // The phase advances every 8 ticks over a 32-tick cycle; tick 20 gives phase 2 ("...") and
        // ticks 24 to 31 give no dots.
        String dots = switch ((int) ((ticks / 8L) % 4L)) {
            case 0 -> ".";
            case 1 -> "..";
            case 2 -> "...";
            default -> "";
        };

        poseStack.m_85836_();
        // Places the text in the pixel units set up by the caller, relative to the part's model.
        poseStack.m_85837_(0.0D, 24.8D, 11.48D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // The negative Y scale flips the text upright, since font drawing grows downward.
        poseStack.m_85841_(0.035F, -0.035F, 0.035F);

        String header = state.icon() + " " + zoneCenter.displayLabel();
        String detail = zoneCenter.displayDetail() + dots;
        // Each line is centred by starting it at minus half its width.
        int headerWidth = this.font.m_92895_(header);
        int detailWidth = this.font.m_92895_(detail);

        // The header uses the state's colour with no shadow; the detail line below sits 8 units
        // lower in a fixed opaque colour.
        this.font.m_272191_(
                Component.m_237113_(header).m_7532_(),
                -headerWidth / 2.0F,
                0.0F,
                state.color(),
                false,
            poseStack.m_85850_().m_252922_(),
                buffer,
                Font.DisplayMode.NORMAL,
                0,
                15728880);
        this.font.m_272191_(
                Component.m_237113_(detail).m_7532_(),
                -detailWidth / 2.0F,
                8.0F,
                0xFFE8E8E8,
                false,
            poseStack.m_85850_().m_252922_(),
                buffer,
                Font.DisplayMode.NORMAL,
                0,
                15728880);

        poseStack.m_85849_();
    }

    @Override
    public boolean m_5932_(T blockEntity) {
        return true;
    }

    @Override
    public int m_142163_() {
        // The render distance is raised to 96 blocks.
        return 96;
    }
}
