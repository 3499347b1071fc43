/*
 * Projects road-scene points onto a 208x208 MIDP canvas and draws the road grid, gates, markers,
 * and free lines, strips, dots and triangles, plus a speckled grass texture. In perspective mode
 * the draw methods all convert coordinates the same way: multiply x, z and height by 28398 and
 * shift right by 16, scale x by scaleTable[z], then add the screen center 104 minus the camera.
 * initTables must fill scaleTable and setGraphics must supply the target Graphics before any
 * drawing. setCameraPosition then paints ground stripes and the grid, and the other draw calls
 * layer on top.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Desenha a pista e seus elementos numa tela de 208x208, projetando as
 * coordenadas com tabelas de escala em ponto fixo (16.16).
 * No modo perspectiva as coordenadas do mundo são multiplicadas por 28398/65536 (~0,433).
 */
public final class RoadRenderer {
    /**
     * Camera offset subtracted from every projected point. setCameraPosition stores cameraY
     * already derived from z, and the perspective draws scale both values by 28398/65536 again.
     */
    int cameraX = 0;
    int cameraY = 0;
    /**
     * startX through postY2 are scratch values that each draw call overwrites, so they hold only
     * the most recent call's projection.
     */
    int startX;
    int endX;
    int worldX;
    int worldZ;
    int cameraYScaled;
    int cameraXScaled;
    int worldX2;
    int worldZ2;
    int heightA;
    int heightB;
    int size;
    int pointY;
    int worldX3;
    int worldZ3;
    int heightC;
    int screenX3;
    /**
     * Defaults to 64. The grid spans z from horizonY to horizonY + 800, so with 64 the largest
     * scaleTable index used is 864, inside the 960-entry tables.
     */
    int horizonY = 64;
    int postIndex;
    int postX1;
    int postY1;
    int postX2;
    int postY2;
    Image lightPostImage;
    Image horizonImage;
    Image groundImage;
    Image sprite1Image;
    Image sprite2Image;
    Graphics graphics;
    /**
     * Greater than 0 selects the projected branches. The flat branches run only when it is 0 or
     * less.
     */
    int perspective = 1;
    int stripIndex;
    int stripCount;
    int textureOffsetX;
    int textureOffsetY;
    int textureWidth;
    int textureHeight;
    int cameraXScaledTex;
    int divisor;
    int imageRow;
    long reciprocal;
    Graphics imageGraphics;
    int maxScale = 65536;
    int minScale = 40960;
    int scaleStep;
    int scale;
    /**
     * Depth tables indexed directly by z, so any z passed to a draw method must lie in 0..959 or
     * the table read throws.
     */
    int[] indexTable = new int[960];
    int[] scaleTable = new int[960];
    int[] reciprocalTable = new int[960];
    int tableIndex;

    /**
     * O parâmetro é ignorado; o modo fica sempre em 1 (perspectiva).
     */
    public final void setPerspective(int mode) {
        perspective = 1;
    }

    public final void drawRoadLine(int x1, int z1, int x2, int z2) {
        // Limita Z máximo a horizon + 800
        if (z2 > 800 + horizonY) z2 = 800 + horizonY;
        
        // Example: x1 = 1280 gives 1280 * 28398 >> 16 = 554.
        worldX = x1 * 28398 >> 16;
        worldZ = z1 * 28398 >> 16;
        worldX2 = x2 * 28398 >> 16;
        worldZ2 = z2 * 28398 >> 16;
        cameraYScaled = cameraY * 28398 >> 16;
        cameraXScaled = cameraX * 28398 >> 16;
        // With z1 = 464, scaleTable holds 65536 - 25 * 496 = 53136, so x 554 becomes 554 * 53136
        // >> 16 = 449.
        startX = worldX * scaleTable[z1] >> 16;
        endX = worldX2 * scaleTable[z2] >> 16;
        // 104 is half the 208-pixel width, so world x 0 lands at the screen center when cameraX is
        // 0. The x 449 from above becomes 553 with the camera at 0.
        startX += 104 - cameraXScaled;
        endX += 104 - cameraXScaled;

        graphics.setColor(0xa0, 0xc8, 0xa0);
        // Screen y is the scaled z itself, so far z values sit lower on screen. Nothing here
        // catches an out-of-range z, so a bad index propagates to the caller.
        graphics.drawLine(startX, worldZ - cameraYScaled, endX, worldZ2 - cameraYScaled);
    }

    public final void drawRoadEdge(int x1, int z1, int x2, int z2) {
        worldX = x1 * 28398 >> 16;
        worldZ = z1 * 28398 >> 16;
        worldX2 = x2 * 28398 >> 16;
        worldZ2 = z2 * 28398 >> 16;
        cameraYScaled = cameraY * 28398 >> 16;
        cameraXScaled = cameraX * 28398 >> 16;
        startX = worldX * scaleTable[z1] >> 16;
        endX = worldX2 * scaleTable[z2] >> 16;
        startX += 104 - cameraXScaled;
        endX += 104 - cameraXScaled;

        graphics.setColor(0xa0, 0xc8, 0xa0);
        graphics.drawLine(startX, worldZ - cameraYScaled, endX, worldZ2 - cameraYScaled);
    }

    public final void drawWorldSegment(int x1, int z1, int h1, int x2, int z2, int h2, int color) {
        // Raising z to at least 1 keeps the read off scaleTable[0], which holds 0 and would
        // collapse every x to the center.
        if (z1 <= 0) {
            z1 = 1;
        }

        if (z2 <= 0) {
            z2 = 1;
        }

        // Any exception, such as a z of 960 or more, is swallowed. It is raised by a table read
        // before setColor, so nothing of that segment is drawn.
        try {
            if (perspective > 0) {
                worldX = x1 * 28398 >> 16;
                worldZ = z1 * 28398 >> 16;
                worldX2 = x2 * 28398 >> 16;
                worldZ2 = z2 * 28398 >> 16;
                heightA = h1 * 28398 >> 16;
                heightB = h2 * 28398 >> 16;
                cameraYScaled = cameraY * 28398 >> 16;
                cameraXScaled = cameraX * 28398 >> 16;
                
                startX = worldX * scaleTable[z1] >> 16;
                endX = worldX2 * scaleTable[z2] >> 16;
                startX += 104 - cameraXScaled;
                endX += 104 - cameraXScaled;

                graphics.setColor(color);
                graphics.drawLine(startX, worldZ - cameraYScaled - heightA, endX, worldZ2 - cameraYScaled - heightB);
            } else {
                // Flat branch: same table scaling but with raw coordinates, so z is used unscaled
                // as the screen y.
                startX = x1 * scaleTable[z1] >> 16;
                endX = x2 * scaleTable[z2] >> 16;
                startX += 104 - cameraX;
                endX += 104 - cameraX;

                graphics.setColor(color);
                graphics.drawLine(startX, z1 - cameraY - h1, endX, z2 - cameraY - h2);
            }
        } catch (Exception e) {}
    }

    public final void drawWorldStrip(int x1, int z1, int h1, int x2, int h2, int color) {
        if (z1 <= 0) {
            z1 = 1;
        }

        try {
            if (perspective > 0) {
                worldX = x1 * 28398 >> 16;
                worldZ = z1 * 28398 >> 16;
                // As in the flat branch: x2 is the strip width, h2 its height in pixels.
                size = x2 * 28398 >> 16;
                heightA = h1 * 28398 >> 16;
                cameraYScaled = cameraY * 28398 >> 16;
                cameraXScaled = cameraX * 28398 >> 16;
                
                startX = worldX * scaleTable[z1] >> 16;
                // The width uses the scale of the single depth z1, so a strip keeps the same size
                // across its whole width.
                size = size * scaleTable[z1] >> 16;
                startX += 104 - cameraXScaled;

                graphics.setColor(color);
                graphics.fillRect(startX, worldZ - cameraYScaled - heightA, size, h2);
            } else {
                startX = x1 * scaleTable[z1] >> 16;
                size = x2 * scaleTable[z1] >> 16;
                startX += 104 - cameraX;

                graphics.setColor(color);
                graphics.fillRect(startX, z1 - cameraY - h1, size, h2);
            }
        } catch (Exception e) {}
    }

    public final void drawWorldDot(int x1, int z1, int h1, int width, int color) {
        if (z1 <= 0) {
            z1 = 1;
        }

        try {
            if (perspective > 0) {
                worldX = x1 * 28398 >> 16;
                worldZ = z1 * 28398 >> 16;
                // Example: width 20 scales to 20 * 28398 >> 16 = 8 before the depth scale is
                // applied.
                size = width * 28398 >> 16;
                heightA = h1 * 28398 >> 16;
                cameraYScaled = cameraY * 28398 >> 16;
                cameraXScaled = cameraX * 28398 >> 16;
                
                startX = worldX * scaleTable[z1] >> 16;
                size = size * scaleTable[z1] >> 16;
                startX += 104 - cameraXScaled;

                graphics.setColor(color);
                // Subtracting half the size from x and y centers the full circle on the projected
                // point.
                graphics.fillArc(startX - (size >> 1), worldZ - cameraYScaled - heightA - (size >> 1), size, size, 0, 360);
            } else {
                startX = x1 * scaleTable[z1] >> 16;
                size = width * scaleTable[z1] >> 16;
                startX += 104 - cameraX;

                graphics.setColor(color);
                graphics.fillArc(startX - (size >> 1), z1 - cameraY - h1 - (size >> 1), size, size, 0, 360);
            }
        } catch (Exception e) {}
    }

    public final void drawWorldWedge(int x1, int z1, int h1, int x2, int z2, int h2, int color) {
        if (z1 <= 0) {
            z1 = 1;
        }

        if (z2 <= 0) {
            z2 = 1;
        }

        try {
            // Draws only in the flat mode, so with perspective at 1 this method paints nothing.
            if (perspective <= 0) {
                // Escurece a cor pela metade quando o primeiro ponto fica abaixo do segundo
                if (color > 0 && (z1 - cameraY - h1) > (z2 - cameraY - h2)) {
                    // Clearing the low bit of each 8-bit channel before the shift stops bits from
                    // leaking into the next channel. For example, 0x808080 becomes 0x404040, and
                    // 0x010203 becomes 0x000101.
                    color &= 0xfefefe;
                    color >>= 1;
                }

                startX = x1 * scaleTable[z1] >> 16;
                endX = x2 * scaleTable[z2] >> 16;
                startX += 104 - cameraX;
                endX += 104 - cameraX;

                graphics.setColor(color);
                // The two triangles form a band 6 pixels wide, centered on the line from the first
                // projected point to the second.
                graphics.fillTriangle(startX - 3, z1 - cameraY - h1, endX - 3, z2 - cameraY - h2, startX + 3, z1 - cameraY - h1);
                graphics.fillTriangle(startX + 3, z1 - cameraY - h1, endX + 3, z2 - cameraY - h2, endX - 3, z2 - cameraY - h2);
            }
        } catch (Exception e) {}
    }

    public final void drawWorldTriangle(int x1, int z1, int h1, int x2, int z2, int h2, int x3, int z3, int h3, int color) {
        // Unlike the other shape methods, z is not raised to 1 here, so z = 0 projects x to the
        // center. A negative z throws on the table read and the catch drops the whole triangle
        // before any line is drawn.
        try {
            if (perspective > 0) {
                worldX = x1 * 28398 >> 16;
                worldZ = z1 * 28398 >> 16;
                worldX2 = x2 * 28398 >> 16;
                worldZ2 = z2 * 28398 >> 16;
                worldX3 = x3 * 28398 >> 16;
                worldZ3 = z3 * 28398 >> 16;
                heightA = h1 * 28398 >> 16;
                heightB = h2 * 28398 >> 16;
                heightC = h3 * 28398 >> 16;
                cameraYScaled = cameraY * 28398 >> 16;
                cameraXScaled = cameraX * 28398 >> 16;
                
                startX = worldX * scaleTable[z1] >> 16;
                endX = worldX2 * scaleTable[z2] >> 16;
                screenX3 = worldX3 * scaleTable[z3] >> 16;
                startX += 104 - cameraXScaled;
                endX += 104 - cameraXScaled;
                screenX3 += 104 - cameraXScaled;

                graphics.setColor(color);
                graphics.drawLine(startX, worldZ - cameraYScaled - heightA, endX, worldZ2 - cameraYScaled - heightB);
                graphics.drawLine(startX, worldZ - cameraYScaled - heightA, screenX3, worldZ3 - cameraYScaled - heightC);
                graphics.drawLine(endX, worldZ2 - cameraYScaled - heightB, screenX3, worldZ3 - cameraYScaled - heightC);
            } else {
                startX = x1 * scaleTable[z1] >> 16;
                endX = x2 * scaleTable[z2] >> 16;
                screenX3 = x3 * scaleTable[z3] >> 16;
                startX += 104 - cameraX;
                endX += 104 - cameraX;
                screenX3 += 104 - cameraX;

                graphics.setColor(color);
                graphics.drawLine(startX, z1 - cameraY - h1, endX, z2 - cameraY - h2);
                graphics.drawLine(startX, z1 - cameraY - h1, screenX3, z3 - cameraY - h3);
                graphics.drawLine(endX, z2 - cameraY - h2, screenX3, z3 - cameraY - h3);
            }
        } catch (Exception exception) {}
    }

    public final int getHorizon() {
        return horizonY;
    }
    
    /**
     * Retorna horizonY + 800
     */
    public final int getFarLimit() {
        return horizonY + 800;
    }
    
    /**
     * These x bounds match the lines drawGrid draws: ±1536 as the outer edges, ±1280 for the path
     * edges where the gates and markers stand.
     */
    public final int getLeftEdge() {
        return -1536;
    }
    
    public final int getRightEdge() {
        return 1536;
    }
    
    public final int getNearLeftEdge() {
        return -344;
    }
    
    public final int getNearRightEdge() {
        return 344;
    }
    
    public final int getLeftPathEdge() {
        return -1280;
    }
    
    public final int getRightPathEdge() {
        return 1280;
    }
    
    public final int getCenter() {
        return 0;
    }
    
    /**
     * Retorna horizonY + 400
     */
    public final int getSkyLine() {
        return horizonY + 400;
    }

    /**
     * Horizontal lines go through drawRoadEdge, which does not clamp z, and vertical ones through
     * drawRoadLine, which clamps the far z to horizonY + 800. Every z used here is already within
     * that limit.
     */
    public final void drawGrid() {
        // Horizontais
        drawRoadEdge(-1536, horizonY, 1536, horizonY);
        drawRoadEdge(-1536, horizonY + 800, 1536, horizonY + 800);
        // Linha central
        drawRoadLine(0, horizonY + 800, 0, horizonY);
        // Bordas verticais
        drawRoadLine(-1536, horizonY + 800, -1536, horizonY);
        drawRoadLine(1536, horizonY + 800, 1536, horizonY);
        // Linhas em x = ±1280
        drawRoadLine(1280, horizonY + 800, 1280, horizonY);
        drawRoadLine(-1280, horizonY + 800, -1280, horizonY);
        // Linhas em x = ±900
        drawRoadLine(900, horizonY + 800, 900, horizonY);
        drawRoadLine(-900, horizonY + 800, -900, horizonY);
    }

    public final void drawRoadMarkers() {
        // Sprite 4 a ±48 do meio (horizonY + 400), lado direito
        drawSpriteAt(1280, horizonY + 400 - 48, 12);
        drawSpriteAt(1280, horizonY + 400 + 48, 12);
        // Lado esquerdo
        drawSpriteAt(-1280, horizonY + 400 - 48, 12);
        drawSpriteAt(-1280, horizonY + 400 + 48, 12);
        
        // Sprite 5 nas extremidades (horizonY e horizonY + 800)
        // Lado direito
        drawSignAt(1280, horizonY + 800);
        drawSignAt(1280, horizonY);
        // Lado esquerdo
        drawSignAt(-1280, horizonY + 800);
        drawSignAt(-1280, horizonY);
    }

    public final void drawLightPosts() {
        try {
            // Lado direito (+1280)
            drawGate(1280, horizonY + 400 - 48, 1280, horizonY + 400 + 48);
            // Lado esquerdo (-1280)
            drawGate(-1280, horizonY + 400 - 48, -1280, horizonY + 400 + 48);
        } catch (Exception e) {
            // Only failures from drawGate could land here, and drawGate already catches its own
            // exceptions.
            e.printStackTrace();
        }
    }

    public final void drawGate(int x1, int z1, int x2, int z2) {
        try {
            // Projects both gate feet with the same steps as the other draw methods, then offsets
            // them by the camera.
            if (perspective > 0) {
                // 3D perspectiva
                postX1 = x1 * 28398 >> 16;
                postY1 = z1 * 28398 >> 16;
                postX2 = x2 * 28398 >> 16;
                postY2 = z2 * 28398 >> 16;
                
                postX1 = postX1 * scaleTable[z1] >> 16;
                postX2 = postX2 * scaleTable[z2] >> 16;
                
                cameraYScaled = cameraY * 28398 >> 16;
                cameraXScaled = cameraX * 28398 >> 16;
                
                postX2 += 104 - cameraXScaled;
                postY2 -= cameraYScaled;
                postX1 += 104 - cameraXScaled;
                postY1 -= cameraYScaled;
                
                // Dois postes verticais
                graphics.setColor(0xffffff);
                // Each post is a vertical line from 24 to 80 pixels above its projected foot. The
                // crossbar sits 30 pixels above both feet, so it follows any height difference
                // between them.
                graphics.drawLine(postX1 - 1, postY1 - 24, postX1 - 1, postY1 - 80);
                graphics.drawLine(postX2 - 1, postY2 - 24, postX2 - 1, postY2 - 80);
                
                // Barra ligando os postes
                graphics.setColor(0xffffff);
                graphics.drawLine(postX1 - 1, postY1 - 30, postX2 - 1, postY2 - 30);
            } else {
                postX1 = x1 * scaleTable[z1] >> 16;
                postX1 += 104 - cameraX;
                postY1 = z1 - cameraY;
                
                postX2 = x2 * scaleTable[z2] >> 16;
                postX2 += 104 - cameraX;
                postY2 = z2 - cameraY;
                
                // Primeiro poste: 8 recortes empilhados da imagem
                postIndex = 0;
                while (postIndex < 8) {
                    int laserSegmentHeight = 16;
                    // Each slice is clipped to 34x20 pixels, and the image top is anchored at the
                    // clip top, so every slice shows the image's top 20 rows. Eight slices 16
                    // pixels apart overlap by 4 rows and stack upward from 88 to 200 pixels above
                    // the foot.
                    graphics.setClip(postX1 - 20, postY1 - laserSegmentHeight * postIndex - 88, 34, laserSegmentHeight + 4);
                    // The image is read through Game.roadRenderer rather than through this
                    // instance's own field.
                    graphics.drawImage(Game.roadRenderer.lightPostImage, postX1 - 1, postY1 - laserSegmentHeight * postIndex - 88, Graphics.HCENTER | Graphics.TOP);
                    postIndex++;
                }
                // The clip is reset before the band so the band's triangles are not cut to the
                // last slice.
                graphics.setClip(0, 0, 208, 208); // Restaura clip
                
                // Faixa ligando os postes
                graphics.setColor(0xC0C0C0);
                // The two triangles fill a 4-pixel-wide band, 68 pixels above the feet, from the
                // first post to the second. A white line is then drawn one pixel above it.
                graphics.fillTriangle(postX1, postY1 - 68, postX2, postY2 - 68, postX1 - 4, postY1 - 68);
                graphics.fillTriangle(postX1 - 4, postY1 - 68, postX2, postY2 - 68, postX2 - 4, postY2 - 68);
                graphics.setColor(0xffffff);
                graphics.drawLine(postX1 - 2, postY1 - 69, postX2 - 2, postY2 - 69);
                
                // Segundo poste
                postIndex = 0;
                while (postIndex < 8) {
                    int laserSegmentHeight = 16;
                    graphics.setClip(postX2 - 20, postY2 - laserSegmentHeight * postIndex - 88, 34, laserSegmentHeight + 4);
                    graphics.drawImage(Game.roadRenderer.lightPostImage, postX2 - 1, postY2 - laserSegmentHeight * postIndex - 88, Graphics.HCENTER | Graphics.TOP);
                    postIndex++;
                }
            }
            // Restaura clip completo
            graphics.setClip(0, 0, 208, 208);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawSpriteAt(int x, int z, int height) {
        if (perspective > 0) {
            worldX = x * 28398 >> 16;
            worldZ = z * 28398 >> 16;
            cameraYScaled = cameraY * 28398 >> 16;
            cameraXScaled = cameraX * 28398 >> 16;
            
            startX = worldX * scaleTable[z] >> 16;
            startX += 104 - cameraXScaled;
            // The sprite is drawn at the projected foot, with no height offset.
            Game.spriteSheet.draw(4, 0, 0, startX - 1, worldZ - cameraYScaled, 0);
        } else {
            startX = x * scaleTable[z] >> 16;
            startX += 104 - cameraX;
            Game.spriteSheet.draw(4, 0, 0, startX - 1, z - cameraY, 0);
        }
    }

    // Desenha o sprite 5 numa posição Z específica (só fora do modo perspectiva)
    public final void drawSignAt(int x, int z) {
        // In perspective mode the signs are skipped entirely.
        if (perspective > 0) {
            return;
        } else {
            startX = x * scaleTable[z] >> 16;
            startX += 104 - cameraX;
            // 72 pixels acima do ponto projetado
            Game.spriteSheet.draw(5, 0, 0, startX - 1, z - cameraY - 72, 0);
        }
    }

    public final void loadPostImage(String imagePath) {
        try {
            // On failure the stack trace is printed and the field keeps its previous value, which
            // starts as null.
            lightPostImage = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadHorizonImage(String imagePath) {
        try {
            horizonImage = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadGroundImage(String imagePath) {
        try {
            groundImage = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void preloadImage(String imagePath) {
        try {
            Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSprite1(String imagePath) {
        try {
            sprite2Image = Image.createImage(imagePath);
            new Sprite(sprite2Image, sprite2Image.getWidth(), sprite2Image.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSprite2(String imagePath) {
        try {
            sprite1Image = Image.createImage(imagePath);
            new Sprite(sprite1Image, sprite1Image.getWidth(), sprite1Image.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void preloadTexture(String imagePath) {
        try {
            Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setGraphics(Graphics g) {
        // Every draw method uses this Graphics, so it must be set before setCameraPosition or any
        // draw call.
        graphics = g;
    }

    public final void setCameraPosition(int x, int z) {
        if (perspective > 0) {
            // z is clamped to 1..752 before the conversion, so cameraY stays between 1 and 427.
            if (z > 752) z = 752;
            if (z < 1) z = 1;
            
            cameraX = x;
            // Example: z = 752 gives 752 * 37138 >> 16 = 426, plus 1 = 427. z = 1 gives 0 + 1 = 1.
            cameraY = (z * 37138 >> 16) + 1;

            // Preenche a tela com faixas alternadas do tamanho da textura do chão
            cameraXScaledTex = cameraX * 28398 >> 16;
            graphics.setClip(0, 0, 208, 208);
            textureWidth = Game.groundTexture.getWidth();
            textureHeight = Game.groundTexture.getHeight();
            textureOffsetX = cameraXScaledTex % textureWidth;
            // Java's % keeps the sign of the dividend, so a negative camera x needs the width
            // added to bring the offset back into 0..width-1.
            if (textureOffsetX < 0) textureOffsetX += textureWidth;
            textureOffsetY = (cameraY * 28398 >> 16) % textureHeight;
            
            // The extra two strips cover the upward shift of up to textureHeight - 1 pixels and
            // the remainder of the integer division. For a height of 32 that gives 208 / 32 + 2 =
            // 8 strips spanning 256 pixels.
            stripCount = 208 / textureHeight + 2;
            stripIndex = 0;
            while (stripIndex < stripCount) {
                graphics.setColor(0x8833);
                // Each strip is painted as two half-height bands of alternating colors. The bands
                // slide up by textureOffsetY as the camera moves in z.
                graphics.fillRect(0, stripIndex * textureHeight - textureOffsetY, 208, textureHeight >> 1);
                graphics.setColor(0x7722);
                graphics.fillRect(0, stripIndex * textureHeight - textureOffsetY + (textureHeight >> 1), 208, textureHeight >> 1);
                stripIndex++;
            }

            // The grid is drawn after the background so its lines stay visible.
            drawGrid();
        }
    }

    public final void fillGrassTexture(Image img) {
        // MIDP only allows getGraphics on a mutable image, so img must come from
        // Image.createImage(width, height).
        imageGraphics = img.getGraphics();
        imageGraphics.setColor(0x57, 0x76, 0x1c);
        // The image is split into four quarter-height bands, alternating two colors. With an odd
        // height some rows are left as they were: a height of 30 gives 7-row bands at 0, 7, 15 and
        // 22, which skips rows 14 and 29.
        imageGraphics.fillRect(0, 0, img.getWidth(), img.getHeight() >> 2);
        imageGraphics.fillRect(0, img.getHeight() >> 1, img.getWidth(), img.getHeight() >> 2);
        imageGraphics.setColor(0x36, 0x55, 0x0f);
        imageGraphics.fillRect(0, img.getHeight() >> 2, img.getWidth(), img.getHeight() >> 2);
        imageGraphics.fillRect(0, (img.getHeight() >> 2) + (img.getHeight() >> 1), img.getWidth(), img.getHeight() >> 2);
        imageRow = 0;
        // 1024 passes, each setting one pixel in every band. The green channel of the band's color
        // is shifted by Game.random(64) - 32 while red and blue stay fixed, which speckles the
        // texture.
        while (imageRow < 1024) {
            imageGraphics.setColor(0x57, 0x76 + (Game.random(64) - 32), 0x1c);
            imageGraphics.fillRect(Game.random(img.getWidth()), Game.random(img.getHeight() >> 2), 1, 1);
            imageGraphics.setColor(0x36, 0x55 + (Game.random(64) - 32), 0x0f);
            imageGraphics.fillRect(Game.random(img.getWidth()), Game.random(img.getHeight() >> 2) + (img.getHeight() >> 2), 1, 1);
            imageGraphics.setColor(0x57, 0x76 + (Game.random(64) - 32), 0x1c);
            imageGraphics.fillRect(Game.random(img.getWidth()), Game.random(img.getHeight() >> 2) + (img.getHeight() >> 1), 1, 1);
            imageGraphics.setColor(0x36, 0x55 + (Game.random(64) - 32), 0x0f);
            imageGraphics.fillRect(Game.random(img.getWidth()), Game.random(img.getHeight() >> 2) + (img.getHeight() >> 2) + (img.getHeight() >> 1), 1, 1);
            imageRow++;
        }
    }

    /**
     * Builds the depth tables from far to near. scaleStep is (65536 - 40960) / 960, which
     * truncates to 25, so the scale drops by 25 per entry. Larger indexes get larger scales: index
     * 959 holds 65511 and index 1 holds 41561. Index 0 is never written and stays 0.
     */
    public final void initTables() {
        scaleStep = (maxScale - minScale) / 960;
        scale = maxScale;

        tableIndex = 0;
        while (tableIndex < 960) {
            try {
                // The first pass targets index 960, one past the end. That throws and is swallowed,
                // and scale is still lowered after it, so index 959 gets 65511.
                indexTable[960 - tableIndex] = tableIndex;
                scaleTable[960 - tableIndex] = scale;
                // 128 * scale peaks at 128 * 65511 = 8385408, which fits in an int. The long holds
                // 128 << 32, which would not.
                divisor = 128 * scale;
                reciprocal = 128L;
                reciprocal <<= 32;
                reciprocal /= divisor;
                // The entry equals 2^32 / scale, a 16.16 reciprocal of the scale. For example,
                // 65511 gives 4294967296 / 65511 = 65561.
                reciprocalTable[960 - tableIndex] = (int) reciprocal;
            } catch (Exception exception) {}
            scale -= scaleStep;
            tableIndex++;
        }
    }
}
