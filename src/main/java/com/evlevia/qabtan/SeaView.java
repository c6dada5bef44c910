/*
 * Renders an animated sea scene with OpenGL ES 2.0 through one shader program. The renderer builds
 * all geometry once, when the surface is created: a wave grid, a boat and sail, rain and spray
 * points, a sky quad, and a seeded coastline with port boxes. Each frame it reads the public
 * fields timeOfDay, weather, speed and land to set brightness, wave height, rain, spray and
 * whether the coast is drawn. The view renders only on request, and while attached to a window it
 * posts itself a request every 33 ms, so the loop stops on detach.
 */
package com.evlevia.qabtan;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SeaView extends GLSurfaceView {
    /**
     * Owns the GL program, the geometry buffers and the animation clock. All methods run on the GL
     * thread except lightning, which only sets a field.
     */
    public static class SeaRenderer implements GLSurfaceView.Renderer {
        /**
         * Waves move only when uW > 0: three sines of x, z and x+z over time are scaled by
         * (1+uW)*0.6. The raw height goes out as vH. Every vertex is then lifted by uBob. vFog is
         * horizontal distance over 60, clamped, so fog is full 60 units from the origin.
         */
        static final String vertexSource = "uniform mat4 uM; uniform float uT; uniform float uW; uniform float uBob; attribute vec3 aP; varying float vH; varying float vFog; void main(){ vec3 p=aP; if(uW>0.0){ float h=sin(p.x*0.7+uT*1.3)*0.35+sin(p.z*0.9+uT*0.9)*0.3+sin((p.x+p.z)*0.5+uT*1.7)*0.2; p.y+=h*(1.0+uW)*0.6; vH=h; } else vH=0.0; p.y+=uBob; vFog=clamp(length(p.xz)/60.0,0.0,1.0); gl_Position=uM*vec4(p,1.0); gl_PointSize=3.0; }";
        /**
         * Wave crests are brightened by vH*0.25, then the colour is blended toward uFogC by vFog
         * times uFog, so a uFog of 0 turns fog off.
         */
        static final String fragmentSource = "precision mediump float; uniform vec4 uC; uniform float uFog; uniform vec4 uFogC; varying float vH; varying float vFog; void main(){ vec4 c=uC; c.rgb+=vH*0.25; float f=mix(0.0,vFog,uFog); gl_FragColor=mix(c,uFogC,f); }";
        /**
         * timeOfDay is on the 0..24 scale that dayl reads. weather is compared against 2 and 3,
         * and land only has to be positive for the coast to show.
         */
        public float timeOfDay = 10f, weather = 0f, speed = 0f, heading = 0f, land = 0f;
        /**
         * light is the strength of the lightning flash. The land colour factors are replaced by
         * seeded values in onSurfaceCreated.
         */
        float time = 0, light = 0, ratio = 1, bobValue = 0f, landR = .17f, landG = .33f, landCB = .14f;
        long lastNs = 0;
        float[] projM = new float[16], viewM = new float[16], modelMatrix = new float[16], fogColor = new float[4], skyColor = new float[4], colA = new float[4];
        /**
         * The uniform and attribute locations are filled by program(). waveN is the number of grid
         * cells per side, and landN and portN are vertex counts set during surface creation.
         */
        int progW, uM, uT, uW, uBob, uC, uFog, uFogC, aP, waveN = 44, portN = 0, landN = 4, rainN = 400;
        FloatBuffer boat, sailB, waves, landB, portB, rainB, sprayB, skyBuf;
        ShortBuffer widx;
        int boatVerts;
        Random rnd = new Random(7);
        int compile(int t, String s) {
            int id = GLES20.glCreateShader(t);
            GLES20.glShaderSource(id, s);
            GLES20.glCompileShader(id);
            return id;
        }

        /**
         * Links both shaders and caches every location in fields that draw reads, so the fields
         * always refer to the most recently linked program.
         */
        int program() {
            int p = GLES20.glCreateProgram();
            GLES20.glAttachShader(p, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
            GLES20.glAttachShader(p, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
            GLES20.glLinkProgram(p);
            uM = GLES20.glGetUniformLocation(p, "uM");
            uT = GLES20.glGetUniformLocation(p, "uT");
            uW = GLES20.glGetUniformLocation(p, "uW");
            uBob = GLES20.glGetUniformLocation(p, "uBob");
            uC = GLES20.glGetUniformLocation(p, "uC");
            uFog = GLES20.glGetUniformLocation(p, "uFog");
            uFogC = GLES20.glGetUniformLocation(p, "uFogC");
            aP = GLES20.glGetAttribLocation(p, "aP");
            return p;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig c) {
            progW = program();
            // Builds a (waveN+1)² vertex grid spaced 3 units and centred on the origin; with waveN
            // 44, x and z run from -66 to 66.
            float[] g = new float[(waveN + 1) * (waveN + 1) * 3];
            int k = 0;
            for (int z = 0; z <= waveN; z++)
                for (int x = 0; x <= waveN; x++) {
                    g[k++] = (x - waveN / 2f) * 3f;
                    g[k++] = 0;
                    g[k++] = (z - waveN / 2f) * 3f;
                }
            waves = buf(g);
            // Splits each cell into triangles a,c2,b and b,c2,d: 44*44*6 gives 11616 indices, and
            // the highest index, 45*45-1 = 2024, fits in a short.
            short[] idx = new short[waveN * waveN * 6];
            int ii = 0, w = waveN + 1;
            for (int z = 0; z < waveN; z++)
                for (int x = 0; x < waveN; x++) {
                    short a = (short) (z * w + x), b = (short) (a + 1), c2 = (short) (a + w), d = (short) (c2 + 1);
                    idx[ii++] = a;
                    idx[ii++] = c2;
                    idx[ii++] = b;
                    idx[ii++] = b;
                    idx[ii++] = c2;
                    idx[ii++] = d;
                }
            // Two bytes per short in native order; the position is reset so GL reads from the
            // start.
            widx = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            widx.put(idx);
            widx.position(0);
            float[] bg = boatGeom();
            // Narrows the hull in x and z to 0.45 while keeping its height.
            for (int i = 0; i < bg.length; i++) bg[i] *= (i % 3 == 1 ? 1f : 0.45f);
            // the last triangle of the boat geometry is the sail
            float[] gg = Arrays.copyOfRange(bg, bg.length - 9, bg.length);
            boat = buf(Arrays.copyOf(bg, bg.length - 9));
            // The hull vertex count excludes the three sail vertices split off above.
            boatVerts = bg.length / 3 - 3;
            sailB = buf(gg);
            // Four vertices for a triangle strip, forming a wall at z = -80 from y -8 to 40.
            skyBuf = buf(new float[]{-200, 40, -80, 200, 40, -80, -200, -8, -80, 200, -8, -80});
            // rnd is seeded with 7 when the renderer is built, so the first rain layout is the
            // same on every run. Drops fill an 80 by 80 box up to 30 high.
            float[] r2 = new float[rainN * 3];
            for (int i = 0; i < rainN; i++) {
                r2[i * 3] = rnd.nextFloat() * 80 - 40;
                r2[i * 3 + 1] = rnd.nextFloat() * 30;
                r2[i * 3 + 2] = rnd.nextFloat() * 80 - 40;
            }
            rainB = buf(r2);
            // Sixty spray points lie in a band from z 2 to 7, up to 0.5 high.
            float[] sp = new float[60 * 3];
            for (int i = 0; i < 60; i++) {
                sp[i * 3] = rnd.nextFloat() * 6 - 3;
                sp[i * 3 + 1] = rnd.nextFloat() * .5f;
                sp[i * 3 + 2] = 2 + rnd.nextFloat() * 5;
            }
            sprayB = buf(sp);
            // The coast and port depend only on NEXT_LAND_SEED, so equal seeds give identical
            // land.
            Random lr = new Random(NEXT_LAND_SEED);
            // There are 6 to 9 coast segments across a half-width of 40 to 80.
            int ls = 6 + lr.nextInt(4);
            float spanX = 40 + lr.nextFloat() * 40;
            landR = .1f + lr.nextFloat() * .12f;
            landG = .22f + lr.nextFloat() * .15f;
            landCB = .08f + lr.nextFloat() * .08f;
            float z0 = -45, z1 = -110;
            // prof keeps a bottom and a top vertex per profile point, and only its heights are
            // read later. land2 holds four triangles (12 vertices) per segment.
            float[] prof = new float[(ls + 1) * 2 * 3], land2 = new float[ls * 12 * 3];
            for (int s0 = 0; s0 <= ls; s0++) {
                // For example, with ls = 6 and spanX = 60, s0 = 0 gives -60 and s0 = 3 gives 0.
                float x = -spanX + (spanX * 2 * s0) / ls;
                float h = 1.2f + lr.nextFloat() * 3.2f;
                int o0 = s0 * 6;
                prof[o0] = x;
                prof[o0 + 1] = 0;
                prof[o0 + 2] = z0;
                prof[o0 + 3] = x;
                prof[o0 + 4] = h;
                prof[o0 + 5] = z0;
            }
            int ti = 0;
            // each segment: front face of the coast plus a slope back to the far plane
            for (int s0 = 0; s0 < ls; s0++) {
                float x0 = -spanX + (spanX * 2 * s0) / ls, x1 = -spanX + (spanX * 2 * (s0 + 1)) / ls, h0 = prof[s0 * 6 + 4], h1 = prof[(s0 + 1) * 6 + 4];
                // The front face is split into two triangles from the ground up to the profile
                // heights at z0, and a slope runs from that top edge back to height 0.3 at z1.
                float[] t = {x0, 0, z0, x1, 0, z0, x1, h1, z0, x0, 0, z0, x1, h1, z0, x0, h0, z0, x0, h0, z0, x1, h1, z0, x1, .3f, z1, x0, h0, z0, x1, .3f, z1, x0, .3f, z1};
                for (float vv : t) land2[ti++] = vv;
            }
            landN = ti / 3;
            landB = buf(land2);
            int box = 4 + lr.nextInt(4);
            // Room for up to box boxes plus 216 spare floats, 108 of which hold the final tall
            // box.
            float[] pb = new float[box * 36 * 3 + 216];
            int pi = 0;
            // Boxes start 5 units inside the left edge. Each one begins 1.5 to 3.5 units past the
            // previous box's right edge, and the loop stops once a start passes spanX-5, so fewer
            // than box may be placed.
            float px = -spanX + 5;
            for (int i = 0; i < box; i++) {
                float w2 = 2.5f + lr.nextFloat() * 4, h = 1.5f + lr.nextFloat() * 4, pz = z0 - 1 - lr.nextFloat() * 10;
                for (float[] tri : boxTris(px, 0, pz, px + w2, h, pz - 2)) for (float vv : tri) pb[pi++] = vv;
                px = lr.nextFloat() * 2 + (px + w2 + 1.5f);
                if (px > spanX - 5) break;
            }
            // Adds a narrow box, 1.5 wide and 7 high, near the right end.
            for (float[] tri : boxTris(spanX - 6, 0, z0 - 3, spanX - 4.5f, 7, z0 - 4.5f))
                for (float vv : tri) pb[pi++] = vv;
            // Counts only the vertices actually written, and copyOf trims the unused tail.
            portN = pi / 3;
            portB = buf(Arrays.copyOf(pb, pi));
        }

        /**
         * Returns the 36 vertices (6 faces of two triangles each) of the axis-aligned box between
         * corners (a,b,c) and (d,e,f). Rows of the result share the corner arrays.
         */
        float[][] boxTris(float a, float b, float c, float d, float e, float f) {
            float[][] q = new float[4][3];
            q[0] = new float[]{a, b, c};
            q[1] = new float[]{d, b, c};
            q[2] = new float[]{d, e, c};
            q[3] = new float[]{a, e, c};
            float[][] face = new float[36][3];
            int fi = 0;
            int[] ir = {0, 1, 2, 0, 2, 3};
            for (int i : ir) face[fi++] = q[i];
            float[][] q2 = {{a, b, f}, {d, b, f}, {d, e, f}, {a, e, f}};
            for (int i : ir) face[fi++] = q2[i];
            float[][] q3 = {{a, e, c}, {d, e, c}, {d, e, f}, {a, e, f}};
            for (int i : ir) face[fi++] = q3[i];
            float[][] q4 = {{a, b, c}, {a, b, f}, {a, e, f}, {a, e, c}};
            for (int i : ir) face[fi++] = q4[i];
            float[][] q5 = {{d, b, c}, {d, b, f}, {d, e, f}, {d, e, c}};
            for (int i : ir) face[fi++] = q5[i];
            float[][] q6 = {{a, b, c}, {d, b, c}, {d, b, f}, {a, b, f}};
            for (int i : ir) face[fi++] = q6[i];
            return face;
        }

        /**
         * Copies the floats into a direct native-order buffer at 4 bytes each, rewound for GL.
         */
        FloatBuffer buf(float[] a) {
            FloatBuffer f = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            f.put(a);
            f.position(0);
            return f;
        }

        /**
         * Fan-triangulates each face from its first index: a quad gives 2 triangles and the
         * hexagonal deck gives 4. That is 6*2+4+5*2+1 = 27 triangles, or 81 vertices. The last
         * face is the single sail triangle, which the caller splits off.
         */
        float[] boatGeom() {
            float[] p = {-2.2f, 0, -.9f, 2.2f, 0, -.9f, 2.8f, 0, 0, 2.2f, 0, .9f, -2.2f, 0, .9f, -2.8f, 0, 0, -1.8f, .8f, -.7f, 1.8f, .8f, -.7f, 2.2f, .8f, 0, 1.8f, .8f, .7f, -1.8f, .8f, .7f, -2.2f, .8f, 0, -.9f, .8f, -.5f, .6f, .8f, -.5f, .6f, .8f, .5f, -.9f, .8f, .5f, -.9f, 1.5f, -.5f, .6f, 1.5f, -.5f, .6f, 1.5f, .5f, -.9f, 1.5f, .5f, 1.2f, .8f, 0, 1.2f, 2.2f, 0, 2.2f, .95f, 0};
            int[][] faces = {{0, 1, 7, 6}, {1, 2, 8, 7}, {2, 3, 9, 8}, {3, 4, 10, 9}, {4, 5, 11, 10}, {5, 0, 6, 11}, {0, 5, 4, 3, 2, 1}, {12, 13, 17, 16}, {13, 14, 18, 17}, {14, 15, 19, 18}, {15, 12, 16, 19}, {16, 17, 18, 19}, {20, 21, 22}};
            List<Float> l = new ArrayList<>();
            for (int[] f : faces)
                for (int i = 1; i < f.length - 1; i++)
                    for (int idx : new int[]{f[0], f[i], f[i + 1]}) {
                        l.add(p[idx * 3]);
                        l.add(p[idx * 3 + 1]);
                        l.add(p[idx * 3 + 2]);
                    }
            float[] o = new float[l.size()];
            for (int i = 0; i < o.length; i++) o[i] = l.get(i);
            return o;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            GLES20.glViewport(0, 0, w, h);
            // Aspect ratio used by computeMatrix.
            ratio = (float) w / h;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            long now = System.nanoTime();
            // The first frame assumes 1/30 s. dt is capped at 0.1 s so a stall does not jump the
            // waves, and speed speeds up the clock, so speed 10 gives 1.5 times.
            float dt = lastNs == 0 ? .033f : (now - lastNs) / 1e9f;
            lastNs = now;
            time += Math.min(dt, .1f) * (1f + speed * .05f);
            float tod = timeOfDay, b = dayl(tod);
            // weather 3 or above dims daylight to 45%, and exactly 2 dims it to 65%.
            if (weather >= 3) b *= .45f;
            else if (weather == 2) b *= .65f;
            float[] fogC = fogColor;
            fogInto(tod, fogC);
            skyInto(tod, skyColor);
            GLES20.glClearColor(fogC[0], fogC[1], fogC[2], 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            // The camera never moves, so the matrix is the same every frame.
            float[] m = computeMatrix();
            // After lightning(), light starts at 1 and drops 0.08 per frame, so the white clear
            // repeats for 13 frames.
            if (light > 0) {
                light -= .08f;
                GLES20.glClearColor(1, 1, 1, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            // The sky has fog weight 0 and kind 0, so it is neither fogged nor waved.
            draw(progW, m, skyBuf, 4, GLES20.GL_TRIANGLE_STRIP, 0, skyColor, 0, fogC);
            GLES20.glDepthMask(true);
            setCol(colA, .05f + b * .1f, .25f + b * .25f, .45f + b * .30f);
            // kind 1 makes draw use the index buffer, so the count of 0 is ignored.
            draw(progW, m, waves, 0, GLES20.GL_TRIANGLES, 1, colA, 1, fogC);
            if (weather >= 2) {
                setCol(colA, .8f, .85f, .9f);
                draw(progW, m, rainB, rainN, GLES20.GL_POINTS, 0, colA, 0, fogC);
            }
            // same wave height as the vertex shader computes at the origin
            bobValue = (float) (Math.sin(time * 1.3) * .35 + Math.sin(time * .9) * .3 + Math.sin(time * 1.7) * .2) * (weather * .4f + .5f + speed * .01f + 1) * .6f - .05f;
            if (land > 0) {
                setCol(colA, .1f + b * .85f, .1f + b * .8f, .1f + b * .75f);
                // The port and coast use a fog weight of 0.6, so distant land fades only partly.
                draw(progW, m, portB, portN, GLES20.GL_TRIANGLES, 0, colA, .6f, fogC);
                setCol(colA, .05f + b * landR, .08f + b * landG, .04f + b * landCB);
                draw(progW, m, landB, landN, GLES20.GL_TRIANGLES, 0, colA, .6f, fogC);
            }
            setCol(colA, .15f + b * .75f, .1f + b * .32f, .08f + b * .18f);
            // kind 2 lifts the boat and sail by bobValue without bending them.
            draw(progW, m, boat, boatVerts, GLES20.GL_TRIANGLES, 2, colA, 0, fogC);
            setCol(colA, .06f + b * .92f, .05f + b * .9f, .04f + b * .82f);
            draw(progW, m, sailB, 3, GLES20.GL_TRIANGLES, 2, colA, 0, fogC);
            // Spray appears only above speed 4.
            if (speed > 4) {
                setCol(colA, .9f, .95f, 1);
                draw(progW, m, sprayB, 60, GLES20.GL_POINTS, 0, colA, 0, fogC);
            }
        }

        void skyInto(float tod, float[] o) {
            float b = dayl(tod);
            // A warm glow of 0.35 is added between hours 5 and 8 and between 16 and 19.5, mostly
            // to red.
            float g = ((tod > 5 && tod < 8) || (tod > 16 && tod < 19.5f)) ? .35f : 0;
            o[0] = .05f + b * .25f + g;
            o[1] = .05f + b * .45f + g * .4f;
            o[2] = .1f + b * .7f;
            o[3] = 1;
        }

        void fogInto(float tod, float[] o) {
            // Fog is the sky colour scaled by 0.9, 0.9 and 0.95, so the background and distant
            // geometry blend toward the same tone.
            skyInto(tod, o);
            o[0] *= .9f;
            o[1] *= .9f;
            o[2] *= .95f;
            o[3] = 1;
        }

        void setCol(float[] o, float r, float g, float b) {
            o[0] = r;
            o[1] = g;
            o[2] = b;
            o[3] = 1;
        }

        float dayl(float h) {
            // Returns 0.12 at night (before 5 and from 20 on), ramps linearly from 5 to 7 up to 1,
            // and falls from 18 to 20. For example, hour 6 and hour 19 both give 0.56.
            return h < 5 || h >= 20 ? .12f : h < 7 ? .12f + (h - 5) / 2 * .88f : h > 18 ? 1 - (h - 18) / 2 * .88f : 1f;
        }

        float[] computeMatrix() {
            // Uses a 55° field of view, near plane 0.5 and far plane 400. The camera sits at
            // (8,6,10) looking at (0,0.5,0). The result goes into the shared modelMatrix array,
            // which each call overwrites.
            Matrix.perspectiveM(projM, 0, 55, ratio, .5f, 400);
            Matrix.setLookAtM(viewM, 0, 8, 6, 10, 0, .5f, 0, 0, 1, 0);
            Matrix.multiplyMM(modelMatrix, 0, projM, 0, viewM, 0);
            return modelMatrix;
        }

        /**
         * Sets every uniform on each call because all objects share one program. kind 0 is static,
         * 1 is the wave grid and 2 bobs; fog is the fog weight.
         */
        void draw(int p, float[] m, FloatBuffer b, int count, int mode, int kind, float[] c, float fog, float[] fogC) {
            GLES20.glUseProgram(p);
            GLES20.glUniformMatrix4fv(uM, 1, false, m, 0);
            GLES20.glUniform1f(uT, time);
            GLES20.glUniform1f(uW, kind == 1 ? weather * .4f + .5f + speed * .01f : 0);
            GLES20.glUniform1f(uBob, kind == 2 ? bobValue : 0);
            GLES20.glUniform4fv(uC, 1, c, 0);
            GLES20.glUniform1f(uFog, fog);
            GLES20.glUniform4fv(uFogC, 1, fogC, 0);
            GLES20.glEnableVertexAttribArray(aP);
            GLES20.glVertexAttribPointer(aP, 3, GLES20.GL_FLOAT, false, 0, b);
            // For waves, count and mode are ignored and the whole grid is drawn through widx.
            if (kind == 1) GLES20.glDrawElements(GLES20.GL_TRIANGLES, waveN * waveN * 6, GLES20.GL_UNSIGNED_SHORT, widx);
            else if (count > 0) GLES20.glDrawArrays(mode, 0, count);
            GLES20.glDisableVertexAttribArray(aP);
        }
        /**
         * Starts a white flash that onDrawFrame fades out.
         */
        public void lightning() {
            light = 1;
        }
    }
    /**
     * Read only in onSurfaceCreated, so a new value applies when the next surface is created.
     */
    public static int NEXT_LAND_SEED = 7;
    public SeaRenderer renderer;

    public SeaView(Context c) {
        super(c);
        init();
    }

    public SeaView(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    void init() {
        // The client version must be set before setRenderer. setRenderMode follows setRenderer
        // because the render thread exists only after it.
        setEGLContextClientVersion(2);
        setRenderer(renderer = new SeaRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Requests one frame and reposts itself, giving about 30 frames per second.
     */
    final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            requestRender();
            postDelayed(this, 33);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from starting a second chain.
        removeCallbacks(frameTick);
        postDelayed(frameTick, 33);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameTick);
        super.onDetachedFromWindow();
    }
}
