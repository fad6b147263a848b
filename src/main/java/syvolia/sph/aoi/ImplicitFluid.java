/*
 * Makes a box-bounded implicit object whose field comes from an SPH fluid solver. It also feeds
 * that solver boundary surfaces taken from other scene objects, through ExternalObjectSource.
 * Field and gradient queries arrive in object-local coordinates and are moved to world space
 * before the solver is sampled. Rendering either polygonises the field or draws one small glyph
 * per particle. The object works out which ObjectInfo it belongs to from the first sceneChanged or
 * edit call, and the field, bounds and rendering methods rely on that being set. Parameters,
 * surfaces and the solver are written to and read from the scene stream in one fixed order.
 */
package syvolia.sph.aoi;

import artofillusion.RenderingMesh;
import artofillusion.RenderingTriangle;
import artofillusion.Scene;
import artofillusion.WireframeMesh;
import artofillusion.animation.Keyframe;
import artofillusion.animation.ObjectRef;
import artofillusion.math.BoundingBox;
import artofillusion.math.Noise;
import artofillusion.math.Vec3;
import artofillusion.object.ImplicitObject;
import artofillusion.object.Object3D;
import artofillusion.object.ObjectInfo;
import artofillusion.object.TriangleMesh;
import artofillusion.texture.UniformTriangle;
import artofillusion.ui.EditingWindow;

import syvolia.sph.EmitterSurface;
import syvolia.sph.ExternalObjectSource;
import syvolia.sph.ExternalSurface;
import syvolia.sph.Particle;
import syvolia.sph.SPHSolver;
import syvolia.sph.SoftbodySurface;
import syvolia.sph.Surface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImplicitFluid extends ImplicitObject implements ExternalObjectSource{

    private BoundingBox box;
    /**
     * Threshold passed to MeshImplicit when the mesh preview polygonises the solver field.
     */
    private double cutoff = 500;
    private boolean showParts = true;
    private boolean showBounds = false;
    /**
     * Fraction used to thin the particle preview: a particle index is drawn only when the absolute
     * noise value at that index does not exceed this ratio.
     */
    private double partsRatio = 1;
    /**
     * Factor by which a fluid particle's velocity stretches the tip of its preview glyph.
     */
    private double vScale = 0.05;

    private SPHSolver sphSolver;
    private WireframeMesh mesh;
    private double maxGradAdjustment = 1;
    /**
     * Maps each scene object used as a boundary, emitter or soft body to its surface. Its key
     * iteration order also fixes the order of references and surfaces in the saved stream.
     */
    private HashMap<ObjectInfo,Surface> surfacesByOI = new HashMap<ObjectInfo, Surface>();
    private double meshSize;
    private boolean isMeshPreview;
    private boolean isSampleGrid;
    /**
     * Set whenever the surfaces must be rebuilt from their objects; getSurfaces clears it once the
     * rebuild is done.
     */
    private boolean boundrysChanged = true;
    /**
     * The ObjectInfo holding this fluid, recorded on the first sceneChanged or edit call; its
     * coordinate system maps between local and world space.
     */
    private ObjectInfo currentObjectInfo;
    private Scene currentScene;
    /**
     * True while the editor is showing; sceneChanged then leaves the solver time alone, and
     * rendering skips the mesh preview.
     */
    private boolean editing = false;

    private boolean initFromStream = false;
    private List streamObjectIds;

    public ImplicitFluid() {
        box = new BoundingBox(5,-5, 5,-5, -0.3,14);
        initWireframeMesh();
        sphSolver = new SPHSolver();
        sphSolver.setExternalObjectSource(this);
    }

    public ImplicitFluid(double sx , double sy , double sz) {
        // Centres the box on the origin, so a size of 2 gives a range of -1 to 1 on that axis.
        box = new BoundingBox(-sx/2, sx/2, -sy/2, sy/2, -sz/2, sz/2);
        initWireframeMesh();
        sphSolver = new SPHSolver();
        sphSolver.setExternalObjectSource(this);
    }

    /**
     * Reads back exactly what writeToFile writes, in the same order: header string and int (both
     * discarded), four parameters, six box bounds, object references, surfaces, then the solver.
     */
    public ImplicitFluid(DataInputStream in, Scene theScene) throws IOException, InvalidObjectException {
        super(in, theScene);
        this.currentScene = theScene;
        initFromStream = true;
        streamObjectIds = new ArrayList();
        surfacesByOI = new HashMap<ObjectInfo, Surface>();
        try {
            in.readUTF();
            in.readInt();
            cutoff = in.readDouble();
            partsRatio = in.readDouble();
            vScale = in.readDouble();
            maxGradAdjustment = in.readDouble();
            box = new BoundingBox(0, 0, 0, 0, 0, 0);
            box.minx = in.readDouble();
            box.miny = in.readDouble();
            box.minz = in.readDouble();
            box.maxx = in.readDouble();
            box.maxy = in.readDouble();
            box.maxz = in.readDouble();
            initWireframeMesh();
            //ObjectInfo Refs
            int numberObjectRefs = in.readInt();
            // Kept as a list so the n-th surface read below pairs with the n-th reference,
            // matching the write order.
            List<ObjectInfo> infos = new ArrayList();
            for (int i=0;i<numberObjectRefs;i++){
                ObjectRef ref = new ObjectRef(in,theScene);
                infos.add(ref.getObject());
            }
            //Surfaces
            ObjectInputStream oos = new ObjectInputStream(in) {
                // only the fluid's own surfaces and solver are read back, no other class
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> c = super.resolveClass(desc);
                    if (c != SPHSolver.class && !Surface.class.isAssignableFrom(c)) throw new InvalidClassException(desc.getName(), "not a fluid's surface or solver");
                    return c;
                }
            };
            for(ObjectInfo oi:infos){
                surfacesByOI.put(oi,(Surface)oos.readObject());
            }

            sphSolver = (SPHSolver)oos.readObject();
            // The solver's link back to this object is set again after reading, so it can still
            // ask for surfaces.
            sphSolver.setExternalObjectSource(this);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // Any failure reaches the caller as an IOException, with a non-IO cause wrapped.
            throw e instanceof IOException ? (IOException)e : new IOException(e);
        }
    }


    @Override
    public void writeToFile(DataOutputStream out, Scene theScene) throws IOException {
        super.writeToFile(out, theScene);
        try {
            out.writeUTF("ImplicitFliud.v0.6");
            out.writeInt(1);
            out.writeDouble(cutoff);
            out.writeDouble(partsRatio);
            out.writeDouble(vScale);
            out.writeDouble(maxGradAdjustment);
            out.writeDouble(box.minx);
            out.writeDouble(box.miny);
            out.writeDouble(box.minz);
            out.writeDouble(box.maxx);
            out.writeDouble(box.maxy);
            out.writeDouble(box.maxz);
            //ObjectInfo Refs
            out.writeInt(surfacesByOI.size());
            // Both loops walk the same unchanged map, so references and surfaces come out in
            // matching order, which the reading constructor relies on.
            for (ObjectInfo oi:surfacesByOI.keySet()){
                ObjectRef ref = new ObjectRef(oi);
                ref.writeToStream(out);
            }
            //Surfaces
            ObjectOutputStream oos = new ObjectOutputStream(out);
            for (ObjectInfo oi:surfacesByOI.keySet()){
                oos.writeObject(surfacesByOI.get(oi));
            }
            oos.writeObject(sphSolver);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw e instanceof IOException ? (IOException)e : new IOException(e);
        }
    }

    /**
     * Builds the 12 box edges between the 8 corners as a wireframe; it is called again each time
     * the box is replaced.
     */
    private void initWireframeMesh() {
        Vec3[] vert = box.getCorners();
        int[] from = new int[]{0,2,3,1, 4,6,7,5, 0,1,2,3};
        int[] to = new int[]  {2,3,1,0, 6,7,5,4, 4,5,6,7};
        this.mesh = new WireframeMesh(vert, from, to);
    }

    /**
     * A local point is turned into world space, because the solver works in world coordinates. In
     * sample-grid mode the sampled field is validated lazily and then read by grid value;
     * otherwise the smoothed density is computed at the point.
     */
    public double getFieldValue(double x, double y, double z, double size, double time) {
        if (!sphSolver.isSampledFieldValid() && isSampleGrid){
           sphSolver.validateField(true);
        }
        Vec3 p = new Vec3(x,y,z);
        currentObjectInfo.coords.fromLocal().transform(p);
        if (isSampleGrid){
            return sphSolver.getValue(p.x,p.y,p.z);
        } else {
            return sphSolver.getSmoothedDensity(p.x, p.y, p.z);
        }
    }



    /**
     * Upper bound on the gradient size, taken as density over smoothing length and scaled by the
     * adjustment. For example, density 1000, h 0.1 and adjustment 1 give 10000.
     */
    public double getMaxGradient() {
        return maxGradAdjustment*sphSolver.getDensity()/(sphSolver.getH());
    }

    /**
     * The solver gives a world-space gradient, and transformDirection turns it back into local
     * space without adding translation.
     */
    public void getFieldGradient(double x, double y, double z, double size, double time, Vec3 grad) {
        if (!sphSolver.isFieldValid()){
            sphSolver.validateField(false);
        }
        Vec3 p = new Vec3(x,y,z);
        currentObjectInfo.coords.fromLocal().transform(p);
        double[] g = sphSolver.getGrad(p.x,p.y,p.z);
        grad.x = g[0];
        grad.y = g[1];
        grad.z = g[2];
        currentObjectInfo.coords.toLocal().transformDirection(grad);

    }

    public boolean getPreferDirectRendering() {
        return true;
    }

    public void applyPoseKeyframe(Keyframe k) {

    }

    /**
     * Only the first ObjectInfo is recorded; a different one is reported and the call still goes
     * on. The solver time moves only when the scene time differs, and cached meshes are cleared
     * then, so the object is tessellated again for the new state.
     */
    public void sceneChanged(ObjectInfo info, Scene scene) {
        if(currentObjectInfo == null){
            currentObjectInfo = info;
        }
        if (currentObjectInfo != info){
            System.err.println("ERROR SceneChanged called with different ObjectInfo");
        }

        if(initFromStream){
            streamObjectIds = null;
            initFromStream = false;
        }
        currentScene = scene;
        if (editing) return;
        System.out.println("SceneChangedCalled");
        double time = scene.getTime();
        // Locked on the solver, so the time check and setTime happen as one step for any other
        // code locking the same solver.
        synchronized (sphSolver) {
            if (time != sphSolver.getTime()){
                System.out.println("Moving From " + sphSolver.getTime() + " to " + time);
                sphSolver.setTime(time);
                info.clearCachedMeshes();
            }
        }
    }

    public double getCutoff() {
        return cutoff;
    }

    public void setCutoff(double co) {
        cutoff = co;
    }

    public void copyObject(Object3D obj) {

    }

    public Object3D duplicate() {
        return this;
    }

    public BoundingBox getBounds() {
        return box;
    }

    public Keyframe getPoseKeyframe() {
        return null;
    }

    public WireframeMesh getWireframeMesh() {
        System.out.println("Wires:"+mesh);
        return mesh;
    }

    /**
     * Replaces the box with one centred on the origin and rebuilds the wireframe to match.
     */
    public void setSize(double sx, double sy, double sz) {
        box = new BoundingBox(-sx/2, sx/2, -sy/2, sy/2, -sz/2, sz/2);
        initWireframeMesh();
    }

    /**
     * With mesh preview on and no edit under way, the field is polygonised inside the world-space
     * bounds and moved back to local space. Otherwise a glyph mesh is built from the solver's
     * particles, and null is returned if none pass the filters.
     */
    public RenderingMesh getRenderingMesh(double tol, boolean interactive, ObjectInfo info) {
        System.out.println("GettingRenderingMesh:");
        if (isMeshPreview && !editing){
            // MeshImplicit works in world space, so the local box is transformed and grown to
            // cover the world region first.
            BoundingBox trueBounds = box.transformAndOutset(currentObjectInfo.coords.fromLocal());
            TriangleMesh tm = MeshImplicit.mesh(sphSolver,trueBounds,meshSize,getCutoff());
            tm.setSmoothingMethod(3);
            tm.setTexture(getTexture(), getTextureMapping());
            tm.setMaterial(getMaterial(), getMaterialMapping());
            RenderingMesh rm = tm.getRenderingMesh(tol,false,info);
            rm.transformMesh(currentObjectInfo.coords.toLocal());
            return rm;
        }
        double size = sphSolver.getH();
        List<Particle> allParts = sphSolver.getAllParticles();
        ArrayList<Particle> parts = new ArrayList<Particle>();
        ArrayList<Particle> bounds = new ArrayList<Particle>();
        for(int i=0;i<allParts.size();i++){
            // The noise is sampled at the particle index, so the same indices are skipped from
            // frame to frame as long as the particle list keeps its order.
            if(partsRatio < Math.abs(Noise.value(i,i,i))){
                continue;
            }
            Particle p = allParts.get(i);
            if (p.isParticleInteractOnly() && showBounds) {
                bounds.add(p);
            }
            if (!p.isParticleInteractOnly() && showParts) {
                parts.add(p);
            }
        }
        int noParts = parts.size();
        int noBounds = bounds.size();
        if (noParts == 0 && noBounds == 0) return null;
        // Each fluid particle takes 4 vertices, 4 normals and 4 triangles (a tetrahedron); each
        // boundary particle takes 3 vertices, 1 normal and 1 triangle. For example, 2 fluid and 1
        // boundary particle give 11 vertices and 9 normals and triangles.
        Vec3[] verts = new Vec3[noParts*4+noBounds*3];
        Vec3[] norms = new Vec3[noParts*4+noBounds];
        UniformTriangle[] tris = new UniformTriangle[noParts*4+noBounds];
        for(int i=0;i<noParts;i++){
            Particle p = parts.get(i);
            Vec3 v = new Vec3(p.getVx(),p.getVy(),p.getVz());
            // A near-zero velocity cannot be normalised, so the x axis is used as the glyph
            // direction instead.
            if (v.length2() < 0.001) v.set(1,0,0);
            Vec3 nx = new Vec3(v); nx.normalize();
            Vec3[] otho = getOrthoganal(nx);
            Vec3 ny = otho[0], nz = otho[1];
            Vec3 a = new Vec3(p.getX(),p.getY(),p.getZ());
            Vec3 b = a.plus(ny.times(size/2.0));
            Vec3 c = a.plus(nz.times(size/2.0));
            // The tip sits half a smoothing length along the motion direction, pushed further by
            // velocity times vScale, so faster particles draw longer glyphs.
            Vec3 d = a.plus(nx.times(size/2.0)).plus(v.times(vScale));
            Vec3 n = getNormal(a,b,c);
            Vec3 n2 = getNormal(a,c,d);
            Vec3 n3 = getNormal(a,d,b);
            Vec3 n4 = getNormal(d,c,b);
            int index = i*4;
            verts[index] = a;
            verts[index+1] = b;
            verts[index+2] = c;
            verts[index+3] = d;
            norms[index] = n;
            norms[index+1] = n2;
            norms[index+2] = n3;
            norms[index+3] = n4;
            // Each face uses one normal index for all three corners, equal to its own triangle
            // index, so every face is flat-shaded with the normal worked out above.
            UniformTriangle ut = new UniformTriangle(index,index+1,index+2,index,index,index);
            UniformTriangle ut2 = new UniformTriangle(index,index+2,index+3,index+1,index+1,index+1);
            UniformTriangle ut3 = new UniformTriangle(index,index+3,index+1,index+2,index+2,index+2);
            UniformTriangle ut4 = new UniformTriangle(index+3,index+2,index+1,index+3,index+3,index+3);
            tris[index] = ut;
            tris[index+1] = ut2;
            tris[index+2] = ut3;
            tris[index+3] = ut4;
        }
        
        // Boundary glyphs are single triangles spanning a full smoothing length, perpendicular to
        // the particle's normal. Their vertices follow the fluid block in steps of 3, and their
        // normals and triangles follow it in steps of 1.
        for(int i=0;i<noBounds;i++){
            Particle p = bounds.get(i);
            double[] bn = new double[3];
            p.getNormal(bn);
            Vec3 v = new Vec3(bn[0],bn[1],bn[2]);
            if (v.length2() < 0.001) v.set(1,0,0);
            Vec3 nx = new Vec3(v); nx.normalize();
            Vec3[] otho = getOrthoganal(nx);
            Vec3 ny = otho[0], nz = otho[1];
            Vec3 a = new Vec3(p.getX(),p.getY(),p.getZ());
            Vec3 b = a.plus(ny.times(size));
            Vec3 c = a.plus(nz.times(size));
            int vIndex = noParts*4+i*3;
            int index = noParts*4+i;
            verts[vIndex] = a;
            verts[vIndex+1] = b;
            verts[vIndex+2] = c;
            norms[index] = nx;
            tris[index] = new UniformTriangle(vIndex,vIndex+1,vIndex+2,index,index,index);
        }
        RenderingMesh rm = new RenderingMesh(verts,norms,(RenderingTriangle[])tris,texMapping,matMapping);
        // Particle positions are in world space, so the mesh is moved back into the object's local
        // space.
        rm.transformMesh(currentObjectInfo.coords.toLocal());
        return rm;
    }

    /**
     * Unit normal of the triangle a-b-c from the cross product of (b - a) and (c - b); reversing
     * the winding flips its direction.
     */
    private Vec3 getNormal(Vec3 a, Vec3 b, Vec3 c) {
        Vec3 u = b.minus(a);
        Vec3 v = c.minus(b);
        Vec3 cross = u.cross(v);
        cross.normalize();
        return cross;
    }

    /**
     * Returns two unit vectors perpendicular to the given normal. Each axis is crossed with the
     * normal, and the longest product is kept, since it comes from the axis least parallel to the
     * normal, then crossed with the normal again for the second vector. Ties go to x, then z. For
     * normal (1,0,0) the x product is zero and the y and z products tie at length 1, so z is used:
     * (0,1,0), then (0,0,1).
     */
    private Vec3[] getOrthoganal(Vec3 normal) {
        Vec3 x = Vec3.vx().cross(normal);
        Vec3 y = Vec3.vy().cross(normal);
        Vec3 z = Vec3.vz().cross(normal);
        double lx = x.length2();
        double lz = z.length2();
        double ly = y.length2();
        x.normalize();y.normalize();z.normalize();
        if (lx >= ly && lx >= lz){
            return new Vec3[]{x,x.cross(normal)};
        } else if (lz >= ly && lz >= lx){
            return new Vec3[]{z,z.cross(normal)};
        } else {
            return new Vec3[]{y,y.cross(normal)};
        }
    }

    /**
     * minx,maxx,miny,maxy,minz,maxz
     */
    public double[] getParticalBounds() {
        // World-space box grown to enclose the transformed local box, giving the particle domain
        // in the order shown above.
        BoundingBox trueBounds = box.transformAndOutset(currentObjectInfo.coords.fromLocal());
        return new double[]{trueBounds.minx,trueBounds.maxx,trueBounds.miny,trueBounds.maxy,trueBounds.minz,trueBounds.maxz};
    }

    /**
     * Rebuilds the surface of one object when boundaries are flagged as changed or the surface has
     * no particles; otherwise the stored surface is returned as is. Soft bodies are rebuilt from
     * mesh vertices and edges. Any other surface gets one interact-only particle per vertex of the
     * object's world-space rendering mesh, carrying the vertex normal when there is one.
     */
    private Surface createSurface(ObjectInfo oi,Surface shell) {
        if(oi == null) return null;
        Surface surface = surfacesByOI.get(oi);
        if (boundrysChanged || surface.getParticles() == null || surface.getParticles().isEmpty()) {//RecalculateSurfaces
            if (surface instanceof SoftbodySurface){ //Soft Body
               createSoftbody(oi, (SoftbodySurface) surface);
               surfacesByOI.put(oi, surface);
               return surface;
            } else { // Normal asume that it should use external Rendering Mesh as boundrys
               // Double.MAX_VALUE asks for the coarsest tessellation the object allows.
               RenderingMesh rm = oi.getRenderingMesh(Double.MAX_VALUE);
               if (rm == null) return surface; //If no mesh then nothing to do
               rm.transformMesh(oi.coords.fromLocal());
               ArrayList<Particle> list = new ArrayList<Particle>();
               if (rm.norm == null || rm.norm.length < rm.vert.length) {
                   System.err.println("Error: Objects need to use \"smooth\" to provide normals for each vertex. Most likely this object will be \"invisable\":" + oi.name);
               }
               for(int j=0;j<rm.vert.length;j++){
                   Vec3 vec = rm.vert[j];
                   Particle p = new Particle(vec.x,vec.y,vec.z);
                   Vec3 n = (rm.norm != null && j < rm.norm.length) ? rm.norm[j] : null;
                   if (n != null) p.setNormal(n.x, n.y, n.z);
                   p.setParticleInteractOnly(true);
                   list.add(p);
               }
               // The given shell takes the new particles and replaces the stored surface for this
               // object.
               shell.setParticles(list);
               surface = shell;
               surfacesByOI.put(oi, surface);
               return surface;

            }
        } else {//Resuing existing surfaces
            return surface;
        }

    }

    /**
     * Makes one particle per world-space vertex, each pointing to the soft body surface, and
     * copies mesh edges as vertex index pairs. The pairs index straight into the particle list,
     * because particles are built in vertex order. A non-TriangleMesh object leaves the surface
     * unchanged.
     */
    private void createSoftbody(ObjectInfo oi, SoftbodySurface ss) {
        if (!(oi.object instanceof TriangleMesh)){
            System.err.println("Error, trying to add edges from non TriangleMesh object!");
            return;
        }
        TriangleMesh mesh = (TriangleMesh)oi.object;
        Vec3[] verts = mesh.getVertexPositions();
        List<Particle> parts = new ArrayList<Particle>();
        for(Vec3 v:verts){
            oi.coords.fromLocal().transform(v);
            Particle p = new Particle(v.x,v.y,v.z);
            p.setSurface(ss);
            parts.add(p);
        }
        ss.setParticles(parts);
        TriangleMesh.Edge[] tEdges = mesh.getEdges();
        int[][] edges = new int[tEdges.length][2];
        for(int i=0;i<edges.length;i++){
            int[] e = edges[i];
            e[0] = tEdges[i].v1;
            e[1] = tEdges[i].v2;
        }
        ss.setEdges(edges);
    }

    public boolean isChanged() {
        return isBoundrysChanged();
    }


    /**
     * When flagged, every surface is rebuilt before the snapshot is taken and the flag is cleared,
     * so the next call reuses the surfaces until something flags them again.
     */
    public List<Surface> getSurfaces() {
        System.out.println("Getting Surfaces");
        if (boundrysChanged){ //recaculate boundrys
           for (ObjectInfo oi:surfacesByOI.keySet()){
               createSurface(oi,surfacesByOI.get(oi));
           }
        }
        ArrayList<Surface> list = new ArrayList<Surface>(surfacesByOI.values());
        boundrysChanged = false;
        return list;

    }

    /**
     * Sets the scene time so objects report their pose at that time. Each moving emitter or
     * external surface then has its particles moved to the new mesh vertices, with velocity from
     * the displacement over dt. For example, a vertex moving from x = 1.0 to 1.2 with dt = 0.1
     * gets vx = 2.
     */
    public void updateSurfaces(double time, double dt) {
        currentScene.setTime(time);
        int index = 0;
        double maxV = 0;
        double aveV = 0;
        for (ObjectInfo oi:surfacesByOI.keySet()){
           Surface surface = surfacesByOI.get(oi);
           // Static surfaces, surfaces of other kinds and surfaces with no particles yet are
           // skipped.
           if (surface.isStatic()) continue;
           if (!(surface instanceof EmitterSurface) && !(surface instanceof ExternalSurface)) continue;
           if (surface.getParticles() == null || surface.getParticles().isEmpty()) continue;
           RenderingMesh rm = oi.getRenderingMesh(Double.MAX_VALUE);
           rm.transformMesh(oi.coords.fromLocal());
           List parts = surface.getParticles();
           if (rm.vert.length != parts.size()) { // the mesh changed: its particles are made again from it
               surface.setParticles(null);
               createSurface(oi, surface);
               continue;
           }
           for(int j=0;j<rm.vert.length;j++){
               Vec3 newVec = rm.vert[j];
               // Particle j is paired with vertex j, which holds only while the vertex count
               // matches the particle count, as checked above.
               Particle p = (Particle)parts.get(j);
               index++;
               double vx = (newVec.x-p.getX())/dt;
               double vy = (newVec.y-p.getY())/dt;
               double vz = (newVec.z-p.getZ())/dt;
               p.setPostion(newVec.x,newVec.y,newVec.z);
               double vl = Math.sqrt(vx*vx+vy*vy+vz*vz);
               aveV+=vl;
               if (vl>maxV) maxV = vl;
               p.setVelocity(vx,vy,vz);
               Vec3 n = (rm.norm != null && j < rm.norm.length) ? rm.norm[j] : null;
               if (n == null) continue;
               // The mesh normal is normalised in place before it is copied onto the particle.
               n.normalize();
               p.setNormal(n.x, n.y, n.z);
           }
        }
    }

    /**
     * An equal map leaves everything as is, so the rebuild flag stays unset. Otherwise the map is
     * replaced, entries with a null key or value are dropped, and boundaries are flagged for
     * rebuilding.
     */
    void addSurfacesUI(Map<ObjectInfo, Surface> data) {
        System.out.println("Setting Surfaces!");
        if (data.equals(surfacesByOI)) return;
        System.out.println("Change In Surfaces Detected:"+data);
        surfacesByOI.clear();
        for (ObjectInfo oi:data.keySet()){
            Surface s = data.get(oi);
            if(oi == null || s == null) continue;
            surfacesByOI.put(oi,s);
        }
        boundrysChanged = true;
    }

    void clearCach() {
        boundrysChanged = true;
    }

    /**
     * Flags surfaces for rebuilding and resets the solver's file and time to zero.
     */
    void resetSimulation() {
        clearCach();
        sphSolver.resetSPHFile();
        sphSolver.setTime(0);
    }

    Map<ObjectInfo, Surface> getObjectPropertieGUI() {
        // Hands the editor a copy, so changes reach the live map only through addSurfacesUI.
        return new HashMap<ObjectInfo, Surface>(surfacesByOI);
    }

    ExternalSurface getObjectInfoSurfaceGUI(ObjectInfo oi) {
        // The stored surface for this object must be an ExternalSurface; an object with no entry
        // gives null.
        return (ExternalSurface)surfacesByOI.get(oi);
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * An ObjectInfo other than the recorded one is reported and the edit is refused. The editing
     * flag is held while the editor is shown, and the callback runs before the flag is cleared.
     */
    public void edit(EditingWindow parent, ObjectInfo info, Runnable cb) {
        if(currentObjectInfo == null){
            currentObjectInfo = info;
        }
        if (currentObjectInfo != info){
            System.err.println("ERROR edit called with different ObjectInfo");
            return;
        }
        this.currentScene = parent.getScene();
        editing = true;
        FluidEditor fe = new FluidEditor(parent,info,cb,sphSolver);
        fe.setVisible(true);
        cb.run();
        editing = false;
    }

    public double getPartsRatio() {
        return partsRatio;
    }

    public void setPartsRatio(double partsRatio) {
        this.partsRatio = partsRatio;
    }

    public boolean isShowBounds() {
        return showBounds;
    }

    public void setShowBounds(boolean showBounds) {
        this.showBounds = showBounds;
    }

    public boolean isShowParts() {
        return showParts;
    }

    public void setShowParts(boolean showParts) {
        this.showParts = showParts;
    }

    public double getVScale() {
        return vScale;
    }

    public void setVScale(double scaleFactor) {
        this.vScale = scaleFactor;
    }

    public boolean isBoundrysChanged() {
        return boundrysChanged;
    }

    public void setBoundrysChanged(boolean boundrysChanged) {
        this.boundrysChanged = boundrysChanged;
    }

    public double getMaxGradAdjustment() {
        return maxGradAdjustment;
    }

    public void setMaxGradAdjustment(double maxGradAdjustment) {
        this.maxGradAdjustment = maxGradAdjustment;
    }

    public boolean isMeshPreview() {
        return isMeshPreview;
    }

    public void setMeshPreview(boolean isMeshPreview) {
        this.isMeshPreview = isMeshPreview;
    }

    public boolean isSampleGrid() {
        return isSampleGrid;
    }

    public void setSampleGrid(boolean isSampleGrid) {
        this.isSampleGrid = isSampleGrid;
    }

    public double getMeshSize() {
        return meshSize;
    }

    public void setMeshSize(double meshSize) {
        this.meshSize = meshSize;
    }
}
