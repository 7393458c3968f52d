/*
 * The cloud functions of the app's backend, for the stand-in parse-server: votes, pad info,
 * comments and download counts, taking the parameters the app sends and answering in the form it
 * parses.
 */
const PAGE_SIZE = 10;
const master = { useMasterKey: true };

function padQuery(padId) {
  return new Parse.Query('Pad').get(padId, master);
}

async function countVotes(padId, value) {
  return new Parse.Query('Vote').equalTo('padId', padId).equalTo('value', value).count(master);
}

/* Sets the user's vote to value, or takes it back when it already is value. */
async function vote(request, value) {
  const { userId, padId } = request.params;
  if (!userId || !padId) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'userId and padId are needed');
  }
  const pad = await padQuery(padId);
  const existing = await new Parse.Query('Vote').equalTo('padId', padId).equalTo('userId', userId).first(master);
  let status = value;
  if (existing && existing.get('value') === value) {
    await existing.destroy(master);
    status = 0;
  } else {
    const row = existing || new Parse.Object('Vote');
    await row.save({ padId, userId, value }, master);
  }
  const likes = await countVotes(padId, 1);
  const dislikes = await countVotes(padId, -1);
  await pad.save({ numOfLikes: likes, numOfDislikes: dislikes, rankScore: likes - dislikes }, master);
  return `likes=${likes},dislikes=${dislikes},likeStatus=${status}`;
}

/* A new pad starts with its counts at 0, so that it sorts among the others. */
Parse.Cloud.beforeSave('Pad', (request) => {
  ['downloads', 'numOfLikes', 'numOfDislikes', 'rankScore'].forEach((field) => {
    if (request.object.get(field) === undefined) {
      request.object.set(field, 0);
    }
  });
});

Parse.Cloud.define('likePad', (request) => vote(request, 1));
Parse.Cloud.define('dislikePad', (request) => vote(request, -1));

function nameOf(user) {
  return user.get('displayName') || user.get('username');
}

function toComment(comment) {
  const commenter = comment.get('commenter');
  return {
    objectId: comment.id,
    message: comment.get('message'),
    commenter: { objectId: commenter.id, displayName: nameOf(commenter) },
    createdAt: comment.createdAt.toISOString(),
  };
}

/* Comments from the newest, one page after another. */
async function commentPages(padId, firstPage, pageCount) {
  const comments = await new Parse.Query('Comment').equalTo('padId', padId).include('commenter')
    .descending('createdAt').skip(firstPage * PAGE_SIZE).limit(pageCount * PAGE_SIZE).find(master);
  return comments.map(toComment);
}

Parse.Cloud.define('getPadInfo', async (request) => {
  const { padId } = request.params;
  const pad = await new Parse.Query('Pad').include('User').get(padId, master);
  const uploader = pad.get('User');
  const info = {
    title: pad.get('title'),
    objectId: pad.id,
    numOfLikes: pad.get('numOfLikes') || 0,
    numOfDislikes: pad.get('numOfDislikes') || 0,
    downloads: pad.get('downloads') || 0,
    likeStatus: 0,
  };
  if (pad.get('demoLink')) {
    info.demoLink = pad.get('demoLink');
  }
  if (uploader) {
    info.uploader = { displayName: nameOf(uploader) };
    info.uploaderComplete = { objectId: uploader.id, username: uploader.get('username') };
    if (uploader.get('displayName')) info.uploaderComplete.displayName = uploader.get('displayName');
    if (uploader.get('email')) info.uploaderComplete.email = uploader.get('email');
    if (uploader.get('picture')) info.uploaderComplete.picture = { url: uploader.get('picture').url() };
    if (uploader.get('thumbnail')) info.uploaderComplete.thumbnail = { url: uploader.get('thumbnail').url() };
  }
  if (request.user) {
    const own = await new Parse.Query('Vote').equalTo('padId', padId).equalTo('userId', request.user.id).first(master);
    info.likeStatus = own ? own.get('value') : 0;
  }
  const count = await new Parse.Query('Comment').equalTo('padId', padId).count(master);
  info.numOfPages = Math.ceil(count / PAGE_SIZE);
  // The newest page, oldest first as the screen lists it.
  info.comments = (await commentPages(padId, 0, 1)).reverse();
  return JSON.stringify(info);
});

/*
 * The next older page after currentPage, newest first: the app puts each comment at the top of
 * its list. Its first load (currentPage -1) replaces the list, so it gets the newest page again
 * together with the next older one.
 */
Parse.Cloud.define('getPadComments', async (request) => {
  const { padId } = request.params;
  const currentPage = parseInt(request.params.currentPage, 10);
  if (!padId || Number.isNaN(currentPage)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'padId and currentPage are needed');
  }
  const page = Math.max(currentPage + 1, 1);
  const first = currentPage < 0 ? 0 : page;
  const comments = await commentPages(padId, first, page - first + 1);
  return JSON.stringify({ comments, page });
});

Parse.Cloud.define('sendComment', async (request) => {
  const { userId, padId, message } = request.params;
  if (!userId || !padId || !message) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'userId, padId and message are needed');
  }
  await padQuery(padId);
  const commenter = Parse.User.createWithoutData(userId);
  const comment = await new Parse.Object('Comment').save({ padId, commenter, message }, master);
  return comment.id;
});

async function increment(className, id) {
  const object = await new Parse.Query(className).get(id, master);
  object.increment('downloads');
  await object.save(null, master);
  return String(object.get('downloads'));
}

Parse.Cloud.define('incrementPadDownload', (request) => increment('Pad', request.params.padId));
Parse.Cloud.define('incrementSampleDownload', (request) => increment('Sample', request.params.sampleId));
