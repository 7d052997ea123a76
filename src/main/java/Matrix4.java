/**
 * 4x4 float matrix - affine transform, translation, rotation, scale and look-at.
 *
 * <p>A mutable value of 16 elements; composed with loadIdentity + multiply.</p>
 */
public final class Matrix4 {
    /**
     * Fields are named m{a}{b} and sit at array index 4*b + a in setValues and getValues, so m30
     * is index 3 and m03 is index 12. transform reads m00, m10, m20 as the first row of the 3x3
     * part, m30, m31, m32 as the translation, and m03, m13, m23, m33 as the row that yields the
     * output w.
     */
    private float m00;
    private float m10;
    private float m20;
    private float m30;
    private float m01;
    private float m11;
    private float m21;
    private float m31;
    private float m02;
    private float m12;
    private float m22;
    private float m32;
    private float m03;
    private float m13;
    private float m23;
    private float m33;

    /**
     * Starts the new matrix as the identity.
     */
    Matrix4() {
        // Starting as the identity means a new instance passes every vector through transform
        // unchanged.
        loadIdentity();
    }

    /**
     * Makes the matrix the identity - 1 on the diagonal, 0 elsewhere.
     */
    final void loadIdentity() {
        this.m00 = 1.0f;
        this.m10 = 0.0f;
        this.m20 = 0.0f;
        this.m30 = 0.0f;
        this.m01 = 0.0f;
        this.m11 = 1.0f;
        this.m21 = 0.0f;
        this.m31 = 0.0f;
        this.m02 = 0.0f;
        this.m12 = 0.0f;
        this.m22 = 1.0f;
        this.m32 = 0.0f;
        this.m03 = 0.0f;
        this.m13 = 0.0f;
        this.m23 = 0.0f;
        this.m33 = 1.0f;
    }

    /**
     * Copies another matrix's values; given null, resets to the identity.
     */
    final void set(Matrix4 other) {
        // A null argument resets to the identity instead of throwing.
        if (other == null) {
            this.loadIdentity();
        } else {
            this.m00 = other.m00;
            this.m10 = other.m10;
            this.m20 = other.m20;
            this.m30 = other.m30;
            this.m01 = other.m01;
            this.m11 = other.m11;
            this.m21 = other.m21;
            this.m31 = other.m31;
            this.m02 = other.m02;
            this.m12 = other.m12;
            this.m22 = other.m22;
            this.m32 = other.m32;
            this.m03 = other.m03;
            this.m13 = other.m13;
            this.m23 = other.m23;
            this.m33 = other.m33;
        }
    }

    /**
     * Loads the matrix from a float array of 16 elements.
     */
    final void setValues(float[] values) {
        // The array needs at least 16 entries; a shorter one throws ArrayIndexOutOfBoundsException
        // partway through, after the earlier fields have already been overwritten.
        this.m00 = values[0];
        this.m10 = values[1];
        this.m20 = values[2];
        this.m30 = values[3];
        this.m01 = values[4];
        this.m11 = values[5];
        this.m21 = values[6];
        this.m31 = values[7];
        this.m02 = values[8];
        this.m12 = values[9];
        this.m22 = values[10];
        this.m32 = values[11];
        this.m03 = values[12];
        this.m13 = values[13];
        this.m23 = values[14];
        this.m33 = values[15];
    }

    /**
     * Copies the matrix into a float array of 16 elements.
     */
    final void getValues(float[] values) {
        // The order matches setValues, so getValues followed by setValues reproduces the same
        // matrix.
        values[0] = this.m00;
        values[1] = this.m10;
        values[2] = this.m20;
        values[3] = this.m30;
        values[4] = this.m01;
        values[5] = this.m11;
        values[6] = this.m21;
        values[7] = this.m31;
        values[8] = this.m02;
        values[9] = this.m12;
        values[10] = this.m22;
        values[11] = this.m32;
        values[12] = this.m03;
        values[13] = this.m13;
        values[14] = this.m23;
        values[15] = this.m33;
    }

    /**
     * Returns the translation value at the given index; 3=x, 7=y, 11=z.
     * Returns 0.0f for other indexes.
     */
    final float getTranslation(int index) {
        // These indexes are the same slots setValues fills from values[3], values[7] and
        // values[11].
        switch(index) {
        case 3:
            return this.m30;
        case 7:
            return this.m31;
        case 11:
            return this.m32;
        default:
            return 0.0f;
        }
    }

    /**
     * Sets the translation value at the given index; 3=x, 7=y, 11=z.
     */
    final void setTranslation(int index, float value) {
        // Any other index is ignored without an error.
        switch(index) {
        case 3:
            this.m30 = value;
            break;
        case 7:
            this.m31 = value;
            break;
        case 11:
            this.m32 = value;
        }

    }

    /**
     * Returns the matrix element at the given index (0-15).
     * Returns 0.0f for the translation indexes (3, 7, 11) and for an invalid index.
     */
    final float getElement(int index) {
        // Indexes 3, 7 and 11 share the default branch, so the translation stored there by
        // setElement or setValues can be read back only through getTranslation.
        switch(index) {
        case 0:
            return this.m00;
        case 1:
            return this.m10;
        case 2:
            return this.m20;
        case 3:
        case 7:
        case 11:
        default:
            return 0.0f;
        case 4:
            return this.m01;
        case 5:
            return this.m11;
        case 6:
            return this.m21;
        case 8:
            return this.m02;
        case 9:
            return this.m12;
        case 10:
            return this.m22;
        case 12:
            return this.m03;
        case 13:
            return this.m13;
        case 14:
            return this.m23;
        case 15:
            return this.m33;
        }
    }

    /**
     * Sets the matrix element at the given index (0-15).
     */
    final void setElement(int index, float value) {
        // An index outside 0-15 matches no case and changes nothing.
        switch(index) {
        case 0:
            this.m00 = value;
            break;
        case 1:
            this.m10 = value;
            break;
        case 2:
            this.m20 = value;
            break;
        case 3:
            this.m30 = value;
            break;
        case 4:
            this.m01 = value;
            break;
        case 5:
            this.m11 = value;
            break;
        case 6:
            this.m21 = value;
            break;
        case 7:
            this.m31 = value;
            break;
        case 8:
            this.m02 = value;
            break;
        case 9:
            this.m12 = value;
            break;
        case 10:
            this.m22 = value;
            break;
        case 11:
            this.m32 = value;
            break;
        case 12:
            this.m03 = value;
            break;
        case 13:
            this.m13 = value;
            break;
        case 14:
            this.m23 = value;
            break;
        case 15:
            this.m33 = value;
        }

    }

    /**
     * Inverts the affine matrix directly - translation and rotation only
     * (no skew/scale).
     */
    final void invertAffine() {
        // The new translation is minus the transposed 3x3 times the old translation, and it must
        // be computed before the swaps below, which change the fields it reads. Example: the
        // identity rotation with translation (2, 3, 4) becomes translation (-2, -3, -4). The w row
        // m03..m33 is not touched.
        float tx = -(this.m00 * this.m30 + this.m01 * this.m31 + this.m02 * this.m32);
        float ty = -(this.m10 * this.m30 + this.m11 * this.m31 + this.m12 * this.m32);
        float tz = -(this.m20 * this.m30 + this.m21 * this.m31 + this.m22 * this.m32);
        this.m30 = tx;
        this.m31 = ty;
        this.m32 = tz;
        // Swapping the three off-diagonal pairs transposes the 3x3 part, which equals its inverse
        // only when that part is a pure rotation.
        float tmp = this.m10;
        this.m10 = this.m01;
        this.m01 = tmp;
        tmp = this.m20;
        this.m20 = this.m02;
        this.m02 = tmp;
        tmp = this.m21;
        this.m21 = this.m12;
        this.m12 = tmp;
    }

    /**
     * Adds a translation to the matrix (transformed into its own coordinates).
     */
    final void translate(float x, float y, float z) {
        // The offset passes through the current 3x3 part first, so it moves along the local axes.
        // Example: after scale(2, 2, 2) on the identity, translate(1, 0, 0) adds 2 to m30.
        this.m30 += this.m00 * x + this.m10 * y + this.m20 * z;
        this.m31 += this.m01 * x + this.m11 * y + this.m21 * z;
        this.m32 += this.m02 * x + this.m12 * y + this.m22 * z;
    }

    /**
     * Adds a delta to the translation values (without the matrix transform).
     */
    final void addTranslation(float dx, float dy, float dz) {
        // Unlike translate, the delta is added as given, unaffected by any rotation or scale
        // already in the matrix.
        this.m30 += dx;
        this.m31 += dy;
        this.m32 += dz;
    }

    /**
     * Overload for a double angle (degrees).
     */
    final void rotate(double angle, float x, float y, float z) {
        // The cast keeps only float precision of the angle.
        this.rotate((float)angle, x, y, z);
    }

    /**
     * Applies a quaternion-based rotation - angle in degrees, about the axis vector.
     */
    final void rotate(float angle, float x, float y, float z) {
        // Angles within 0.001 of zero leave the matrix unchanged. The axis is used as given, so
        // the quaternion has unit length only when (x, y, z) does.
        if (angle > 0.001f || angle < -0.001f) {
            // The angle is halved and converted through MathUtil.PI / 360; for example, 90 degrees
            // gives PI / 4.
            float halfAngle = angle * (MathUtil.PI / 360.0f);
            float sin = (float)Math.sin(halfAngle);
            float qx = x * sin;
            float qy = y * sin;
            float qz = z * sin;
            float qw = (float)Math.cos(halfAngle);
            float x2 = qx * 2.0f;
            float y2 = qy * 2.0f;
            float z2 = qz * 2.0f;
            float xx = qx * x2;
            float xy = qx * y2;
            float xz = qx * z2;
            float yy = qy * y2;
            float yz = qy * z2;
            float zz = qz * z2;
            float wx = qw * x2;
            float wy = qw * y2;
            float wz = qw * z2;
            // This is the rotation matrix of the quaternion. Example: 90 degrees about (0, 0, 1)
            // gives qz = qw = 0.7071, so zz = wz = 1, r00 = 0, r01 = -1, r10 = 1 and r11 = 0,
            // which turns the x axis into the y axis.
            float r00 = 1.0f - yy - zz;
            float r01 = xy - wz;
            float r02 = xz + wy;
            float r10 = xy + wz;
            float r11 = 1.0f - xx - zz;
            float r12 = yz - wx;
            float r20 = xz - wy;
            float r21 = yz + wx;
            float r22 = 1.0f - xx - yy;
            // The new 3x3 is the current one times R, so the rotation acts in local space before
            // the existing transform. Every product reads the old fields, so the results go into
            // temporaries before any field is written. Translation and the w row are kept.
            float nm00 = this.m00 * r00 + this.m10 * r10 + this.m20 * r20;
            float nm01 = this.m01 * r00 + this.m11 * r10 + this.m21 * r20;
            float nm02 = this.m02 * r00 + this.m12 * r10 + this.m22 * r20;
            float nm10 = this.m00 * r01 + this.m10 * r11 + this.m20 * r21;
            float nm11 = this.m01 * r01 + this.m11 * r11 + this.m21 * r21;
            float nm12 = this.m02 * r01 + this.m12 * r11 + this.m22 * r21;
            float nm20 = this.m00 * r02 + this.m10 * r12 + this.m20 * r22;
            float nm21 = this.m01 * r02 + this.m11 * r12 + this.m21 * r22;
            float nm22 = this.m02 * r02 + this.m12 * r12 + this.m22 * r22;
            this.m00 = nm00;
            this.m10 = nm10;
            this.m20 = nm20;
            this.m01 = nm01;
            this.m11 = nm11;
            this.m21 = nm21;
            this.m02 = nm02;
            this.m12 = nm12;
            this.m22 = nm22;
        }

    }

    /**
     * Applies a scale per axis - x, y, z separately.
     */
    final void scale(float sx, float sy, float sz) {
        // Each factor multiplies one column of the 3x3 part (sx scales m00, m01, m02), which
        // scales along the local axes. Translation is not scaled. Example: scale(2, 3, 4) on the
        // identity gives the diagonal 2, 3, 4.
        this.m00 *= sx;
        this.m01 *= sx;
        this.m02 *= sx;
        this.m10 *= sy;
        this.m11 *= sy;
        this.m12 *= sy;
        this.m20 *= sz;
        this.m21 *= sz;
        this.m22 *= sz;
    }

    /**
     * Transforms a 4-D vector by the matrix (rotation+scale+translation - homogeneous coords).
     */
    final void transform(float[] vector) {
        // All four results are computed before writing back because each one reads every input
        // entry. Passing vector[3] = 1 applies the translation and 0 ignores it, so points and
        // directions are both handled. The array needs at least four entries.
        float rx = this.m00 * vector[0] + this.m10 * vector[1] + this.m20 * vector[2] + this.m30 * vector[3];
        float ry = this.m01 * vector[0] + this.m11 * vector[1] + this.m21 * vector[2] + this.m31 * vector[3];
        float rz = this.m02 * vector[0] + this.m12 * vector[1] + this.m22 * vector[2] + this.m32 * vector[3];
        float rw = this.m03 * vector[0] + this.m13 * vector[1] + this.m23 * vector[2] + this.m33 * vector[3];
        vector[0] = rx;
        vector[1] = ry;
        vector[2] = rz;
        vector[3] = rw;
    }

    /**
     * Multiplies this matrix by the argument matrix (the affine part) - the result is written into this matrix.
     */
    final void multiply(Matrix4 other) {
        // The result is this times other on the 3x3 part, and this maps other's translation before
        // adding its own. So other's transform acts first. Example: this translating by (5, 0, 0)
        // and other by (1, 2, 3), both with the identity 3x3, gives a translation of (6, 2, 3).
        // Neither matrix's w row is read or written.
        float nm00 = this.m00 * other.m00 + this.m10 * other.m01 + this.m20 * other.m02;
        float nm01 = this.m01 * other.m00 + this.m11 * other.m01 + this.m21 * other.m02;
        float nm02 = this.m02 * other.m00 + this.m12 * other.m01 + this.m22 * other.m02;
        float nm10 = this.m00 * other.m10 + this.m10 * other.m11 + this.m20 * other.m12;
        float nm11 = this.m01 * other.m10 + this.m11 * other.m11 + this.m21 * other.m12;
        float nm12 = this.m02 * other.m10 + this.m12 * other.m11 + this.m22 * other.m12;
        float nm20 = this.m00 * other.m20 + this.m10 * other.m21 + this.m20 * other.m22;
        float nm21 = this.m01 * other.m20 + this.m11 * other.m21 + this.m21 * other.m22;
        float nm22 = this.m02 * other.m20 + this.m12 * other.m21 + this.m22 * other.m22;
        float nm30 = this.m00 * other.m30 + this.m10 * other.m31 + this.m20 * other.m32 + this.m30;
        float nm31 = this.m01 * other.m30 + this.m11 * other.m31 + this.m21 * other.m32 + this.m31;
        float nm32 = this.m02 * other.m30 + this.m12 * other.m31 + this.m22 * other.m32 + this.m32;
        this.m00 = nm00;
        this.m10 = nm10;
        this.m20 = nm20;
        this.m30 = nm30;
        this.m01 = nm01;
        this.m11 = nm11;
        this.m21 = nm21;
        this.m31 = nm31;
        this.m02 = nm02;
        this.m12 = nm12;
        this.m22 = nm22;
        this.m32 = nm32;
    }

    /**
     * Multiplies the bottom row (m03, m13, m23, m33) by the argument matrix, then applies multiply.
     */
    final void multiplyTranslation(Matrix4 other) {
        // The w row is updated here from the current w row, and multiply then updates the other
        // twelve fields, so all sixteen change. Other's m03, m13 and m23 are never read.
        float nm03 = this.m03 * other.m00 + this.m13 * other.m01 + this.m23 * other.m02;
        float nm13 = this.m03 * other.m10 + this.m13 * other.m11 + this.m23 * other.m12;
        float nm23 = this.m03 * other.m20 + this.m13 * other.m21 + this.m23 * other.m22;
        float nm33 = this.m03 * other.m30 + this.m13 * other.m31 + this.m23 * other.m32 + this.m33 * other.m33;
        this.m03 = nm03;
        this.m13 = nm13;
        this.m23 = nm23;
        this.m33 = nm33;
        this.multiply(other);
    }

    /**
     * Copies the argument matrix's 3x3 part; the elements at indexes 0, 2, 4, 6, 8 and 10
     * have their sign flipped.
     */
    final void setInverseRotation(Matrix4 other) {
        // Negating m00, m01, m02 and m20, m21, m22 flips the first and third columns of other's
        // 3x3. This equals other's 3x3 times diag(-1, 1, -1), a 180-degree turn about the local y
        // axis. This matrix's translation and w row are left as they were.
        this.m00 = -other.m00;
        this.m10 = other.m10;
        this.m20 = -other.m20;
        this.m01 = -other.m01;
        this.m11 = other.m11;
        this.m21 = -other.m21;
        this.m02 = -other.m02;
        this.m12 = other.m12;
        this.m22 = -other.m22;
    }

    /**
     * Builds the look-at matrix from the eye point towards the target.
     * The up vector is the fixed (0, 1, 0); the up and scaleY parameters are not read.
     */
    final void setLookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY, float upZ, float scaleX, float scaleY, float scaleZ) {
        // The direction is normalised, and the length passes through MathUtil.nonZero before the
        // division.
        float dirX = targetX - eyeX;
        float dirY = targetY - eyeY;
        float dirZ = targetZ - eyeZ;
        float length = (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        float invLength = 1.0f / MathUtil.nonZero(length);
        dirX *= invLength;
        dirY *= invLength;
        dirZ *= invLength;
        // With up fixed at (0, 1, 0), side is dir cross up = (-dirZ, 0, dirX), so it always lies
        // in the horizontal plane. When eye and target differ only in y, side has length zero and
        // the basis is degenerate.
        float sideX = dirY * 0.0F - dirZ;
        float sideY = dirZ * 0.0F - dirX * 0.0F;
        float sideZ = dirX - dirY * 0.0F;
        length = (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        invLength = 1.0f / MathUtil.nonZero(length);
        sideX *= invLength;
        sideY *= invLength;
        sideZ *= invLength;
        // The result is side cross dir, perpendicular to both and already unit length because both
        // inputs are unit length and perpendicular.
        float upResultX = sideY * dirZ - sideZ * dirY;
        float upResultY = sideZ * dirX - sideX * dirZ;
        float upResultZ = sideX * dirY - sideY * dirX;
        // The columns hold side times scaleX, the computed up, and minus dir times scaleZ, and the
        // translation is the eye. The local -z axis therefore points at the target. Example: eye
        // at the origin, target (0, 0, -5) and unit scales give the identity.
        this.m00 = sideX * scaleX;
        this.m10 = upResultX;
        this.m20 = -dirX * scaleZ;
        this.m30 = eyeX;
        this.m01 = sideY * scaleX;
        this.m11 = upResultY;
        this.m21 = -dirY * scaleZ;
        this.m31 = eyeY;
        this.m02 = sideZ * scaleX;
        this.m12 = upResultZ;
        this.m22 = -dirZ * scaleZ;
        this.m32 = eyeZ;
        // The w row is reset so transform returns w unchanged.
        this.m03 = 0.0f;
        this.m13 = 0.0f;
        this.m23 = 0.0f;
        this.m33 = 1.0f;
    }
}
